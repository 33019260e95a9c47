/*
 * OData envelope for an exercise list: value holds the exercises, and odata.metadata holds the
 * metadata string.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExercisesResponse {

    @SerializedName("value")
    public List<Exercise> exercises;

    @SerializedName("odata.metadata")
    public String metadata;
}
