/*
 * Names the three exercise filters: standard, extras and favorites.
 */
package com.evdador.model.api.exercise;

public enum ExerciseFilterType {
    STANDARD,
    EXTRAS,
    FAVORITES
}
