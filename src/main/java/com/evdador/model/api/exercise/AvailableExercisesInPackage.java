/*
 * Pairs a package id with the Count value the service reports for it.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

public class AvailableExercisesInPackage {

    @SerializedName("PackageId")
    public Integer id;

    @SerializedName("Count")
    public int count;
}
