/*
 * OData envelope for the favorite-exercises call, with the exercises in value and the
 * odata.metadata string.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteExercisesResponse {

    @SerializedName("value")
    public List<Exercise> favoriteExercises;

    @SerializedName("odata.metadata")
    public String metadata;
}
