/*
 * Describes a priced exercise package as returned with its Exercises expanded. Its text comes in
 * paired English and Sv fields, and its level and supplier are given only as ids.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtraPackage {

    @SerializedName("Avatar")
    public String avatar;

    @SerializedName("AvatarThumb")
    public String avatarThumb;

    /**
     * The boxed Integer ids stay null, not 0, when the JSON value is missing or null.
     */
    @SerializedName("CategoryId")
    public Integer categoryId;

    @SerializedName("Description")
    public String description;

    @SerializedName("Exercises")
    public List<Exercise> exercises;

    @SerializedName("Id")
    public Integer id;

    @SerializedName("LevelId")
    public Integer levelId;

    /**
     * Price arrives as a string and is kept as text, not parsed to a number.
     */
    @SerializedName("Price")
    public String price;

    @SerializedName("ShortDescription")
    public String shortDescription;

    @SerializedName("SupplierId")
    public Integer supplierId;

    @SerializedName("SvDescription")
    public String svDescription;

    @SerializedName("SvShortDescription")
    public String svShortDescription;

    @SerializedName("SvTitle")
    public String svTitle;

    @SerializedName("Title")
    public String title;

    public int count;
}
