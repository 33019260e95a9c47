/*
 * Narrows the exercise model's package list to those whose localized title contains every
 * space-separated word of a search query, then hands the matches to a PackageListAdapter sorted by
 * that same title. Android's Filter runs performFiltering on a worker thread and publishResults on
 * the UI thread, so the matching list is built in one and installed, sorted and announced in the
 * other.
 */
package com.evdador.activities.exercise.extrapackage;

import android.content.Context;
import android.widget.Filter;

import com.google.inject.Inject;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.utils.parse.LanguageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.RoboGuice;

public class PackageFilter extends Filter {
	// Constants
	public static final String LIST_FILTER_COMPLETE = "ListFilterComplete";
	/**
	 * A positive comparator result places the left package after the right one; its negation
	 * places it first.
	 */
	private static final int COMPARE_AFTER_RESULT = 1;

	// Injected
	@Inject protected ExerciseModel exerciseModel;
	@Inject protected LanguageUtil languageUtil;

	// Local
	private PackageListAdapter adapter;

	public PackageFilter(Context context, PackageListAdapter inAdapter) {
		super();
		adapter = inAdapter;
		// Fills exerciseModel and languageUtil; filtering reads both, so this must run before the
		// first filter call.
		RoboGuice.injectMembers(context, this);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults result = new FilterResults();

		List<ExtraPackage> filteredList = new ArrayList<ExtraPackage>();
		List<ExtraPackage> packages = exerciseModel.getPackages();

		for (ExtraPackage extraPackage : packages) {
			// The helper answers the negated question, so false means the package matches and is
			// kept.
			if (!doesNotContainPhrase(extraPackage, constraint)) {
				filteredList.add(extraPackage);
			}
		}

		result.count = filteredList.size();
		result.values = filteredList;

		return result;
	}

	/**
	 * Returns false (keep) for a null or empty query, and true (drop) when the localized title is
	 * null or lacks any query word. Matching is a case-insensitive substring test, so the query
	 * "yoga base" keeps a title "Base Yoga Pack" because both words occur in it.
	 */
	private boolean doesNotContainPhrase(ExtraPackage extraPackage, CharSequence constraint) {
		boolean doesNotContain = true;

		// Get query string parts
		if (constraint == null || constraint.length() == 0) {
			doesNotContain = false;

		} else {
			String name = extraPackage.title;
			if (languageUtil.isSwedish()) {
				name = extraPackage.svTitle;
			}

			if (name != null) {
				String[] phrases = constraint.toString().toLowerCase().split(" ");

				for (String phrase : phrases) {
					if (!name.toLowerCase().contains(phrase)) {
						return doesNotContain; // Early term.
					}
				}

				doesNotContain = false;
			}
		}

		return doesNotContain;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.setValues((List<ExtraPackage>) results.values);
		// Sorting after setValues still shows in the adapter, because the adapter holds this same
		// list object.
		sortList((List<ExtraPackage>) results.values);
		adapter.notifyDataSetChanged();
	}

	private void sortList(List<ExtraPackage> values) {
		Collections.sort(values, new Comparator<ExtraPackage>() {
			@Override
			public int compare(ExtraPackage lhs, ExtraPackage rhs) {
				int result = COMPARE_AFTER_RESULT;

				// A null package sorts after non-null ones, and a null title after any title.
				if (rhs == null) {
					result = -COMPARE_AFTER_RESULT;
				} else if (lhs != null) {
					String lhsName = lhs.title;
					String rhsName = rhs.title;
					if (languageUtil.isSwedish()) {
						lhsName = lhs.svTitle;
						rhsName = rhs.svTitle;
					}

					if (lhsName != null) {
						result = (rhsName != null) ? lhsName.compareToIgnoreCase(rhsName) : -COMPARE_AFTER_RESULT;
					} else if (rhsName == null) {
						result = 0;
					}
				}

				return result;
			}
		});
	}
}
