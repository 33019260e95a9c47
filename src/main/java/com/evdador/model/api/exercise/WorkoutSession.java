/*
 * A workout session with its owner, gym and status ids. When requested with
 * WORKOUT_SESSIONS_EXPAND, its Workouts come nested with their exercises and sets.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkoutSession {

    @SerializedName("DateTime")
    public String dateTime;

    @SerializedName("DurationInMinutes")
    public int durationInMinutes;

    @SerializedName("GymId")
    public int gymId;

    @SerializedName("Id")
    public int id;

    @SerializedName("StatusId")
    public int statusId;

    @SerializedName("UserId")
    public int userId;

    @SerializedName("Workouts")
    public List<Workout> workouts;
}
