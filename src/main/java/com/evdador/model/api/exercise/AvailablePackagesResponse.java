/*
 * Gson target for the OData envelope of the available-packages call: the value array plus the
 * odata.metadata string.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailablePackagesResponse {

    @SerializedName("value")
    public List<AvailableExercisesInPackage> availableExercisesInPackages;

    @SerializedName("odata.metadata")
    public String metadata;
}
