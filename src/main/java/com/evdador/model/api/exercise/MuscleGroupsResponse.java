/*
 * OData envelope for muscle groups: the value array and the odata.metadata string.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MuscleGroupsResponse {

    @SerializedName("odata.metadata")
    public String metadata;

    @SerializedName("value")
    public List<MuscleGroup> muscleGroups;

}
