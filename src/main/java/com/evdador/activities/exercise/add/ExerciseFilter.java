/*
 * Filters the exercise list on an Android Filter worker thread and hands the result to the list
 * adapter on the UI thread. performFiltering takes every exercise from ExerciseModel and drops
 * those that fail the text search, the switched-off categories or the active muscle groups. It
 * tallies the remaining exercises in the counter, then applies the favorites, extras or standard
 * tab. publishResults gives the list to the adapter, sorts it by localized name, refreshes the
 * view and reports LIST_FILTER_COMPLETE.
 */
package com.evdador.activities.exercise.add;

import android.widget.Filter;

import com.google.inject.Inject;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.ExerciseFilterType;
import com.evdador.model.api.exercise.ExerciseMuscle;
import com.evdador.model.api.exercise.MuscleGroup;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.parse.LanguageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExerciseFilter extends Filter {
	/**
	 * Sign used when the left name is missing, so that missing names sort last.
	 */
	private static final int COMPARE_AFTER_RESULT = 1;
	public static final String LIST_FILTER_COMPLETE = "ListFilterComplete";
	
	@Inject
	protected ExerciseModel exerciseModel;
	
	@Inject
	protected LanguageUtil languageUtil;
	
	private ExerciseListAdapter adapter;
	private OnSimpleCompleteListener handlers;
	/**
	 * Holds the tallies from the most recent filtering pass; it can be read or swapped through its
	 * getter and setter.
	 */
	private ExerciseFilterCounter counter;
	
	public ExerciseFilter(OnSimpleCompleteListener handlers, ExerciseListAdapter adapter) {
		this.adapter = adapter;
		this.handlers = handlers;
		this.counter = new ExerciseFilterCounter();
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Reset first so that the tallies reflect only this pass.
		counter.resetCounts();
		FilterResults result = new FilterResults();
		List<Exercise> filteredList = new ArrayList<Exercise>();
		List<Exercise> exercises = exerciseModel.getExercises();

		for(Exercise exercise: exercises) {
			//First filter with text search or category filters
			if(doesNotContainPhrase(exercise, constraint))
				continue;
			
			// Each category check rejects only exercises of its own category, so an exercise can
			// fail at most one of these checks.
			if(isNotSuitableForCategoryFilter(exercise, ExerciseModel.CARDIO_FREE_WEIGHT))
				continue;
			
			if(isNotSuitableForCategoryFilter(exercise, ExerciseModel.CARDIO_MACHINE))
				continue;
			
			if(isNotSuitableForCategoryWithMuscles(exercise, ExerciseModel.STRENGTH_MACHINE))
				continue;
			
			if(isNotSuitableForCategoryWithMuscles(exercise, ExerciseModel.STRENGTH_BODYWEIGHT))
				continue;
			
			if(isNotSuitableForCategoryWithMuscles(exercise, ExerciseModel.STRENGTH_FREE_WEIGHT))
				continue;
			
			if(isNotSuitableForCategoryWithMuscles(exercise, ExerciseModel.CLASS))
				continue;
			
			if(isNotSuitableForCategoryWithMuscles(exercise, ExerciseModel.SPORT))
				continue;
			
			// Tallied after the text and category filters but before the tab filter, so each tab's
			// count matches the current search. For example, with 10 matches of which 3 are
			// favorites, favoriteCount is 3 even while the standard tab is shown.
			counter.increaseCounters(exercise);
			//Now filter on premium state
			if(exerciseModel.getFilterType() == ExerciseFilterType.FAVORITES && !counter.isFavorite(exercise)) {
				continue;
			} else if(exerciseModel.getFilterType() == ExerciseFilterType.EXTRAS && !counter.isBought(exercise)) {
				continue;
			} else if(exerciseModel.getFilterType() == ExerciseFilterType.STANDARD && !counter.isStandard(exercise)) {
				continue;
			}
			filteredList.add(exercise);
		}
		
		result.count = filteredList.size();
		result.values = filteredList;
		
		return result;
	}
	
	private boolean doesNotContainPhrase(Exercise exercise, CharSequence constraint) {
		boolean result = true;
		// A null or empty search matches everything. Otherwise the language's name must contain
		// the phrase, ignoring case, so "PRESS" matches "Bench press"; a null name never matches.
		if (constraint != null && constraint.length() != 0) {
			String name = exercise.engName;
			if(languageUtil.isSwedish()) {
				name = exercise.name;
			}
	        if ((name != null) && (name.toLowerCase().contains(constraint.toString().toLowerCase()))) {
	        	result = false;
	        }
        } else {
        	result = false;
        }
		
		return result;
	}
	
	private boolean isNotSuitableForCategoryFilter(Exercise exercise, int categoryId) {
		// True only when the exercise is of this category and that category's filter is switched
		// off.
		return !exerciseModel.isCategoryFilterActive(categoryId) && exercise.exerciseType == categoryId;
	}
	
	private boolean isNotSuitableForCategoryWithMuscles(Exercise exercise, int categoryId) {
		// Only an exercise of this category needs the category on and a muscle group it trains.
		boolean result = exercise.exerciseType == categoryId;
		
		// Exercises of this category with the category on, and exercises of other categories,
		// reach the muscle scan. Any match clears the result. So with the category on but no
		// active muscle group, an exercise of this category is rejected, while others stay
		// accepted.
		if(!isNotSuitableForCategoryFilter(exercise, categoryId)) {
			List<MuscleGroup> muscles = exerciseModel.getActiveMuscleGroups();
			
			for(MuscleGroup group: muscles) {
				if(hasSearchedMuscle(exercise, group)) {
					result = false;
					break;
				}
			}
		}

		return result;
	}
	
	/**
	 * True when any muscle in the group matches one of the exercise's muscles at exactly 100
	 * percent, so a muscle worked at 50 percent does not count. The break leaves only the inner
	 * loop, but the result stays true.
	 */
	private boolean hasSearchedMuscle(Exercise exercise, MuscleGroup group) {
		boolean result = false;
		
		if(group == null || group.muscles == null || exercise.exerciseMuscles == null)
			return result;
		
		for(ExerciseMuscle muscle: group.muscles) {
			for(ExerciseMuscle exerciseMuscle: exercise.exerciseMuscles) {
				if(muscle == null || exerciseMuscle == null) {
					continue;
				}
					
				if(muscle.id == exerciseMuscle.muscleId && exerciseMuscle.percentage.intValue() == 100) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	 
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
	     // Runs on the UI thread, which is why the adapter is touched here rather than in
	     // performFiltering.
	     adapter.setValues((List<Exercise>) results.values);
	     sortList((List<Exercise>) results.values);
	     
	     adapter.notifyDataSetChanged();
	     // The counter was filled during performFiltering, so the listener can read fresh tallies
	     // through getCounter.
	     handlers.onComplete(new SimpleCompleteResult(LIST_FILTER_COMPLETE));
	
	}

	private void sortList(List<Exercise> values) {
		Collections.sort(values, nameOrder(languageUtil));
	}

	/**
	 * Orders exercises by Swedish or English name, as the language is; the exercise list uses it
	 * too.
	 */
	static Comparator<Exercise> nameOrder(final LanguageUtil languageUtil) {
		return new Comparator<Exercise>() {
		    @Override
		    public int compare(final Exercise lhs,final Exercise rhs) {
		    	int result = COMPARE_AFTER_RESULT;	//A null name sorts after any name
		    	String lhsName = lhs.engName;
		    	String rhsName = rhs.engName;
		    	
		    	if(languageUtil.isSwedish()) {
		    		lhsName = lhs.name;
		    		rhsName = rhs.name;
		    	}
		    	
		    	// Both names present are compared ignoring case. A null left name with a present
		    	// right name gives 1, a present left name with a null right name gives -1, and two
		    	// null names give 0.
		    	if(lhsName != null)
		    		result = (rhsName != null) ? lhsName.compareToIgnoreCase(rhsName) : -COMPARE_AFTER_RESULT;
		    	else if(rhsName == null)
		    		result = 0;
		    	
		        return result;
		    }
		};
	}

	public ExerciseFilterCounter getCounter() {
		return counter;
	}

	public void setCounter(ExerciseFilterCounter counter) {
		this.counter = counter;
	}
}
