/*
 * Tallies favorite, extra and standard exercises for the filter tabs, and supplies the membership
 * tests that ExerciseFilter also uses to filter each tab, so the counts and the lists agree.
 * resetCounts must run before each pass, because increaseCounters only adds.
 */
package com.evdador.activities.exercise.add;

import com.evdador.model.api.exercise.Exercise;

public class ExerciseFilterCounter {
	private int favoriteCount;
	private int extraCount;
	private int standardCount;
	
	public void resetCounts() {
		favoriteCount = 0;
		extraCount = 0;
		standardCount = 0;
	}
	
	public void increaseCounters(Exercise exercise) {
		// One exercise can add to several tallies, since the extra and standard tests overlap.
		this.favoriteCount += isFavorite(exercise) ? 1: 0;
		this.extraCount += isBought(exercise) ? 1: 0;
		this.standardCount += isStandard(exercise) ? 1: 0;
	}
	
	public boolean isFavorite(Exercise exercise) {
		return exercise.isFavorite;
	}
	
	public boolean isBought(Exercise exercise) {
		// Extra when bought or not standard: isBought=false with isStandard=false counts as extra.
		return exercise.isBought || !exercise.isStandard;
	}
	
	public boolean isStandard(Exercise exercise) {
		// Standard when not bought or marked standard. Bought-but-not-standard is extra only,
		// unbought-and-standard is standard only, and the other two combinations count as both.
		return !exercise.isBought || exercise.isStandard;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getExtraCount() {
		return extraCount;
	}

	public void setExtraCount(int extraCount) {
		this.extraCount = extraCount;
	}

	public int getStandardCount() {
		return standardCount;
	}

	public void setStandardCount(int standardCount) {
		this.standardCount = standardCount;
	}
}
