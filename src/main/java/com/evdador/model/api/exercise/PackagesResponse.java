/*
 * OData envelope for packages: the odata.metadata string and the value array of packages.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackagesResponse {

    @SerializedName("odata.metadata")
    public String metadata;

    @SerializedName("value")
    public List<ExtraPackage> packages;
}
