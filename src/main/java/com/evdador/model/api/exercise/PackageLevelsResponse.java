/*
 * OData envelope for package levels: the value array and the odata.metadata string.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageLevelsResponse {

    @SerializedName("value")
    public List<PackageLevel> levels;

    @SerializedName("odata.metadata")
    public String metadata;
}
