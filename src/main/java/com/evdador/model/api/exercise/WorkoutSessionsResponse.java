/*
 * OData envelope for workout sessions, with the sessions in value and the odata.metadata string.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkoutSessionsResponse {

    @SerializedName("value")
    public List<WorkoutSession> workoutSessions;

    @SerializedName("odata.metadata")
    public String metadata;
}
