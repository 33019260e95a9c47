/*
 * OData envelope for the suppliers call, with the suppliers in value and the odata.metadata
 * string.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageSuppliersResponse {

    @SerializedName("value")
    public List<PackageSupplier> suppliers;

    @SerializedName("odata.metadata")
    public String metadata;
}
