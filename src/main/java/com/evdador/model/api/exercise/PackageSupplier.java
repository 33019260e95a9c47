/*
 * One package supplier, given as an id and a title.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

public class PackageSupplier {

    @SerializedName("Id")
    public Integer id;

    @SerializedName("Title")
    public String title;
}
