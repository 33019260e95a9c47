/*
 * A named muscle group with its member muscles inlined by $expand, plus a local isFilterActive
 * flag that has no JSON name.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MuscleGroup {

    @SerializedName("Id")
    public int id;

    @SerializedName("Muscles")
    public List<ExerciseMuscle> muscles;

    @SerializedName("Name")
    public String name;

    public boolean isFilterActive;
}
