/*
 * Gson model of one exercise from the service, with its muscle shares in exerciseMuscles when the
 * request expands them. The last five fields carry no JSON names and classify the exercise for the
 * app: standard, favorite, bought, and the package and supplier it came from.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Exercise {

    @SerializedName("Id")
    public int id;

    @SerializedName("CardioFactor")
    public int cardioFactor;

    @SerializedName("CategoryId")
    public int categoryId;

    @SerializedName("Description")
    public String description;

    @SerializedName("SvDescription")
    public String svDescription;

    @SerializedName("EngName")
    public String engName;

    @SerializedName("ExerciseMuscles")
    public List<ExerciseMuscle> exerciseMuscles;

    @SerializedName("ExerciseTypeId")
    public int exerciseType;

    @SerializedName("ImagePath")
    public String imagePath;

    @SerializedName("Name")
    public String name;

    @SerializedName("Question")
    public String question;

    @SerializedName("StrengthFactor")
    public int strengthFactor;

    public boolean isStandard;

    public boolean isFavorite;

    public boolean isBought;

    public String packageSupplier;

    public String packageName;

    /**
     * Copies every field into a new object, but only shallowly: exerciseMuscles is the same list
     * instance, so adding to or removing from it through the copy also changes the original.
     */
    @Override
    public Exercise clone() {
        Exercise exercise = new Exercise();
        exercise.id = id;
        exercise.isBought = isBought;
        exercise.isStandard = isStandard;
        exercise.packageSupplier = packageSupplier;
        exercise.packageName = packageName;
        exercise.cardioFactor = cardioFactor;
        exercise.categoryId = categoryId;
        exercise.description = description;
        exercise.svDescription = svDescription;
        exercise.engName = engName;
        exercise.exerciseMuscles = exerciseMuscles;
        exercise.exerciseType = exerciseType;
        exercise.imagePath = imagePath;
        exercise.isFavorite = isFavorite;
        exercise.name = name;
        exercise.question = question;
        exercise.strengthFactor = strengthFactor;
        return exercise;
    }
}
