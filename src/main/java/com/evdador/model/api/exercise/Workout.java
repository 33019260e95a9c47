/*
 * One exercise performed within a workout session. Its ids link it to its session and its
 * exercise, and when the session expand is used, the Exercise and its Sets arrive nested inside
 * it.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Workout {

    /**
     * DateTime is kept as the raw string the service sends; nothing here parses it.
     */
    @SerializedName("DateTime")
    public String date;

    @SerializedName("DurationInMinutes")
    public int durationInMinutes;

    @SerializedName("ExerciseId")
    public int exerciseId;

    @SerializedName("Id")
    public Integer id;

    @SerializedName("Notes")
    public String notes;

    @SerializedName("Other")
    public String other;

    @SerializedName("PerformedLevel")
    public int performedLevel;

    @SerializedName("PlannedPerformanceLevel")
    public int plannedPerformanceLevel;

    @SerializedName("SortOrder")
    public Integer sortOrder;

    @SerializedName("WorkoutSessionId")
    public int workoutSessionId;

    @SerializedName("Exercise")
    public Exercise exercise;

    @SerializedName("Sets")
    public List<WorkoutSet> sets;
}
