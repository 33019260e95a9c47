/*
 * Links one exercise to one muscle by id, with a percentage; the boxed fields stay null when the
 * JSON omits them.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

public class ExerciseMuscle {

    @SerializedName("ExercisedId")
    public Integer exercisedId;

    @SerializedName("Id")
    public int id;

    @SerializedName("MuscleId")
    public int muscleId;

    @SerializedName("Percentage")
    public Integer percentage;
}
