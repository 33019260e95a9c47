/*
 * One set of a workout: set index, repetitions and weight, with the weight unit given only as an
 * id and WorkoutId pointing back to the parent workout.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

public class WorkoutSet {

    @SerializedName("Id")
    public Integer id;

    @SerializedName("Repetitions")
    public int repetitions;

    @SerializedName("SetIndex")
    public int setIndex;

    @SerializedName("Weight")
    public int weight;

    @SerializedName("WeightUnitId")
    public int weightUnitId;

    @SerializedName("WorkoutId")
    public int workoutId;
}
