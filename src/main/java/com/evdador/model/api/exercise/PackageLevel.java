/*
 * One package level: an id with an English title and an Sv title.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

public class PackageLevel {

    @SerializedName("Id")
    public Integer id;

    @SerializedName("SvTitle")
    public String svTitle;

    @SerializedName("Title")
    public String title;
}
