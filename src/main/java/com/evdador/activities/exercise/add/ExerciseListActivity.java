/*
 * Shows the exercise catalogue as a searchable, filterable list and passes a tapped exercise on to
 * the add screen. Setup loads the exercises from ExerciseModel, sorts them and wraps them in
 * ExerciseListAdapter, then wires the filter panel and the standard, extras and favorites tabs.
 * Search text, tab clicks, closing the panel and favorite changes all end in filterList, which
 * runs the adapter's filter with the query kept in ExerciseModel. Results come back through
 * onComplete, which updates the counters or filters again. The query and filter type live in
 * ExerciseModel, so onResume and setupSearchWidget apply them again when the screen returns.
 */
package com.evdador.activities.exercise.add;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.evdador.R;
import com.evdador.activities.CustomActionBarRoboActivity;
import com.evdador.activities.exercise.extrapackage.PackagesActivity;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.ExerciseFilterType;
import com.evdador.model.api.exercise.MuscleGroup;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.parse.LanguageUtil;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Implements the search, menu-expand, click and completion listeners itself, so each callback
 * below is registered with `this`.
 */
public class ExerciseListActivity extends CustomActionBarRoboActivity
		implements SearchView.OnCloseListener,
		MenuItemCompat.OnActionExpandListener,
		SearchView.OnQueryTextListener,
		View.OnClickListener, 
		OnSimpleCompleteListener {
	/**
	 * Request code the adapter uses when it starts AddExerciseActivity from a row;
	 * onActivityResult checks only the result code, not this value.
	 */
	public static final int ADD_WORKOUT = 12;

	@InjectResource(R.drawable.actionbar_background_back_arrow)
	protected Drawable imgActionbarBackground;

	@Inject
	protected LanguageUtil languageUtil;
	
	@InjectView(R.id.exercises)
	protected ListView listExercises;
	
	@InjectView(R.id.bought_filter)
	protected View btnBought;

	@InjectView(R.id.standard_filter)
	protected View btnStandard;
	
	@InjectView(R.id.favorites_filter)
	protected View btnFavorites;
	
	@InjectView(R.id.shop_activities_btn)
	protected View btnShopActivities;
	
	@InjectView(R.id.filter_panel)
	protected View lyFilter;
	
	@InjectView(R.id.kvinna_filter_small)
	protected View lyKvinnaFilter;

	@InjectView(R.id.man_filter_small)
	protected View lyManFilter;
	
	@InjectView(R.id.standard_counter)
	protected TextView counterStandard;
	
	@InjectView(R.id.bought_counter)
	protected TextView counterBought;

	@InjectView(R.id.favorites_counter)
	protected TextView counterFavorites;
	
	@InjectView(R.id.filter_open)
	protected View btnOpenFilter;
	
	/**
	 * Set in onCreateOptionsMenu; onSearchRequested, onBackPressed and onHomeClick call findItem
	 * on it, so they rely on the menu having been created.
	 */
	protected Menu menu;
	
	private ExerciseListAdapter adapter;
	
	@Inject
	protected ExerciseModel exerciseModel;
	
	@Inject
	protected UserModel userModel;
	
	/**
	 * Created in setupFilterPanel; updateMuscleGroupFilter reads it, so it must exist before that
	 * call.
	 */
	protected ExerciseFilterPanel filterPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_list);
		setup();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A failure while restoring saved view state is printed instead of ending the activity.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void setup() {
		// Must come first: setupListFilters calls setCounterVisible, which reads the adapter
		// created here.
		setupExercises();
		setupFilterPanel();
		
		setupListFilters();
		
		btnShopActivities.setOnClickListener(this);
	}
	
	private void setupListFilters(){
		btnBought.setOnClickListener(this);
		btnStandard.setOnClickListener(this);
		// The standard tab starts out selected; the counters stay hidden until a query or panel
		// filter is active.
		btnStandard.setSelected(true);
		btnFavorites.setOnClickListener(this);
		
		setCounterVisible(false);
	}
	
	/**
	 * A counter is shown only when `visible` is true and its count is above zero. Before any
	 * filtering has run the adapter has no counter, so a new ExerciseFilterCounter stands in and
	 * the calls below need no null checks.
	 */
	private void setCounterVisible(boolean visible){
		ExerciseFilterCounter counter = adapter.getExerciseCounter();
		if (counter == null) counter = new ExerciseFilterCounter();
		
		counterStandard.setVisibility(
				(counter.getStandardCount() > 0 && visible?View.VISIBLE:View.GONE));
		counterBought.setVisibility(
				(counter.getExtraCount() > 0 && visible?View.VISIBLE:View.GONE));
		counterFavorites.setVisibility(
				(counter.getFavoriteCount() > 0 && visible?View.VISIBLE:View.GONE));
	}
	
	private void setupFilterPanel(){
		filterPanel = new ExerciseFilterPanel(this, this, lyFilter);
		filterPanel.hide();
		
		btnOpenFilter.setOnClickListener(this);
		
		updateMuscleGroupFilter();
	}
	
	/**
	 * Shows only the muscle layout that matches the user's gender from isMale, then syncs the six
	 * checkboxes in that layout with the model. It runs in setup and again in onResume, so changes
	 * made in the panel show up in the checkboxes.
	 */
	private void updateMuscleGroupFilter(){
		boolean isMale = userModel.isMale();
		lyKvinnaFilter.setVisibility((isMale?View.GONE:View.VISIBLE));
		lyManFilter.setVisibility((!isMale?View.GONE:View.VISIBLE));
		
		View lyVisibleFilter = (isMale?lyManFilter:lyKvinnaFilter);
		
		setupMuscleFilter(lyVisibleFilter, R.id.filter_arms, ExerciseModel.ARMS_GROUP);
		setupMuscleFilter(lyVisibleFilter, R.id.filter_back, ExerciseModel.BACK_GROUP);
		setupMuscleFilter(lyVisibleFilter, R.id.filter_chest, ExerciseModel.CHEST_GROUP);
		setupMuscleFilter(lyVisibleFilter, R.id.filter_legs, ExerciseModel.LEGS_GROUP);
		setupMuscleFilter(lyVisibleFilter, R.id.filter_shoulders, ExerciseModel.SHOULDERS_GROUP);
		setupMuscleFilter(lyVisibleFilter, R.id.filter_stomach, ExerciseModel.STOMACH_GROUP);
	}

	/**
	 * A missing checkbox id is skipped. The box is checked only when the group exists and its
	 * filter is active. While the panel's only-cardio option is checked, every muscle box is
	 * disabled and dimmed to 40% alpha. Below Honeycomb, ViewHelper sets the alpha because
	 * View.setAlpha needs API 11.
	 */
	private void setupMuscleFilter(View filter, int id, int filterId){
		CheckBox muscleCheck = (CheckBox)filter.findViewById(id);
		if (muscleCheck != null){
			MuscleGroup muscleGroup = exerciseModel.getMuscleGroupById(filterId);
			muscleCheck.setChecked((muscleGroup != null && muscleGroup.isFilterActive));
			
			boolean enabled = !filterPanel.isOnlyCardioChecked();
			muscleCheck.setEnabled(enabled);
			float alpha = (enabled?1.0f:0.40f);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				muscleCheck.setAlpha(alpha);
			} else {
				ViewHelper.setAlpha(muscleCheck, alpha);
			}
		}
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(imgActionbarBackground);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	private void setupExercises() {
		final List<Exercise> exercises = exerciseModel.getExercises();
		
		// Sorts the returned list object in place, in the exercise filter's name order.
		Collections.sort(exercises, ExerciseFilter.nameOrder(languageUtil));
		
		adapter = new ExerciseListAdapter(this, this, exercises);
		// The adapter is built with `new`, so its @Inject fields are filled here; getView uses
		// them, so this must happen before the list draws rows.
		Injector injector = RoboGuice.getInjector(this);
		injector.injectMembers(adapter);
		listExercises.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		updateMuscleGroupFilter();
		filterList();
	}
	
	private void filterList(){
		// ExerciseFilter reports back through onComplete with LIST_FILTER_COMPLETE, which
		// refreshes the counter labels.
		adapter.getFilter().filter(exerciseModel.getSearchQuery());
	}
	
	private void updateCounterLabels(){
		// For example, with no panel filters and an empty query the counters stay hidden; typing
		// one letter makes them visible.
		boolean visible = (filterPanel.areFiltersUsed()||(exerciseModel.getSearchQuery() != null && !exerciseModel.getSearchQuery().isEmpty()));
		setCounterVisible(visible);

		if (visible){
			ExerciseFilterCounter counter = adapter.getExerciseCounter();
			
			// The counter is null if the filter has never been created, so each label falls back
			// to "0".
			counterBought.setText(counter == null ? "0" : counter.getExtraCount() + "");
			counterFavorites.setText(counter == null ? "0" : counter.getFavoriteCount() + "");
			counterStandard.setText(counter == null ? "0" : counter.getStandardCount() + "");
		}
	}

	/**
	 * Clears the stored query only when it holds text, but always filters again, so the full list
	 * returns.
	 */
	private void onSearchCollapse(){
		String searchQuery = exerciseModel.getSearchQuery();
		if (searchQuery != null && searchQuery.length() > 0 ) 
			exerciseModel.setSearchQuery("");
		filterList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.exercise_list, menu);
		this.menu = menu;
		setupSearchWidget();
		return true;
	}
	
	/**
	 * Reflection on SearchView's private fields swaps the search and close icons, the plate
	 * background, the text colour, the hint and the cursor. If a field is missing, the exception
	 * is printed and the rest of the styling is skipped. The listeners are set after the try
	 * block, so they are registered either way. A stored query is then put back without submitting
	 * it.
	 */
	private void setupSearchWidget(){
		String searchQuery = exerciseModel.getSearchQuery();
		SupportMenuItem searchViewItem = (SupportMenuItem)this.menu.findItem(R.id.action_search);

		if (searchViewItem != null){
			searchViewItem.setSupportOnActionExpandListener(this);
			SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchViewItem);
			if (searchView != null){
				try{
					Field searchButton = SearchView.class.getDeclaredField("mSearchButton");
					searchButton.setAccessible(true);
					ImageView imgView = (ImageView) searchButton.get(searchView);
					imgView.setImageResource(R.drawable.search_icon);
					
					Field mSearchPlate = SearchView.class.getDeclaredField("mSearchPlate");
					mSearchPlate.setAccessible(true);
					LinearLayout layout = (LinearLayout) mSearchPlate.get(searchView);
					layout.setBackgroundResource(R.drawable.textfield_search_default_holo_dark);
					
					Field mCloseButton = SearchView.class.getDeclaredField("mCloseButton");
					mCloseButton.setAccessible(true);
					ImageView closeBtn = (ImageView) mCloseButton.get(searchView);
					closeBtn.setImageResource(R.drawable.search_close);
					
					Field mQueryTextView = SearchView.class.getDeclaredField("mQueryTextView");
					mQueryTextView.setAccessible(true);
					SearchView.SearchAutoComplete editView = (SearchView.SearchAutoComplete) mQueryTextView.get(searchView);
					editView.setTextColor(getResources().getColor(android.R.color.white));
					editView.setHint("");

					Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
					mCursorDrawableRes.setAccessible(true);
					mCursorDrawableRes.set(editView, 0); //Sets the cursor drawable resource ID to 0 (@null)
					
				} catch(Exception e){
					e.printStackTrace();
				}
				
				searchView.setOnCloseListener(this);
				searchView.setOnQueryTextListener(this);
				
				if (searchQuery != null && searchQuery.length() > 0){
					if (!searchViewItem.isActionViewExpanded())
						searchView.setIconified(false);
					searchView.setQuery(searchQuery, false);
					searchView.clearFocus();
				}
			}
		}
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves SearchView's default submit handling in place after the list has
		// been filtered.
		onSearchRequested();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// A non-empty query filters on every keystroke; an empty one is handled like a collapse,
		// so deleting all text restores the full list.
		if (query != null && query.length() > 0 ){
			if (query != null && query.length() >= 1){
				onSearchRequested();
			}
		} else {
			onSearchCollapse();
		}
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		return false;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		onSearchCollapse();
		return false;
	}

	@Override
	public boolean onClose() {
		onSearchCollapse();
		return false;
	}
	
	@Override
	public boolean onSearchRequested() {
		// Reads the text from the SearchView rather than from a callback argument, so this works
		// both from the listeners and from the system search request.
		MenuItem searchViewItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchViewItem);
		String query = searchView.getQuery().toString();
		exerciseModel.setSearchQuery(query);
		
		filterList();
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back works in stages: it hides an open filter panel first and calls onResume to re-sync
		// the muscle boxes and filter again. Next it clears and collapses an open search. Only
		// then does it leave the screen.
		if (lyFilter.getVisibility() == View.VISIBLE){
			lyFilter.setVisibility(View.GONE);
			onResume();
		} else {
			MenuItem searchViewItem = menu.findItem(R.id.action_search);
			
			if (searchViewItem == null){
				super.onBackPressed();
			} else {
				SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchViewItem);
				
				if (searchView == null){
					super.onBackPressed();
				} else {
					if (!MenuItemCompat.isActionViewExpanded(searchViewItem) && searchView.isIconified()){
						super.onBackPressed();
					} else {
						searchView.setQuery("", false);
						searchView.onActionViewCollapsed();
						onSearchCollapse();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave the screen open; on WORKOUT_ADDED the stored query is cleared
		// before finishing.
		if (resultCode == AddExerciseActivity.WORKOUT_ADDED) {
			exerciseModel.setSearchQuery("");
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id){
		case android.R.id.home:
			onHomeClick();
			break;
		case R.id.filter_open:
			onFilterOpen();
			break;
		case R.id.shop_activities_btn:
			onShopClick();
			break;
			
		case R.id.standard_filter:
			onTabFilterClick(id, ExerciseFilterType.STANDARD);
			break;

		case R.id.bought_filter:
			onTabFilterClick(id, ExerciseFilterType.EXTRAS);
			break;

		case R.id.favorites_filter:
			onTabFilterClick(id, ExerciseFilterType.FAVORITES);
			break;
		}
	}
	
	private void onShopClick(){
		Intent intent = new Intent(this, PackagesActivity.class);
		startActivity(intent);
	}

	/**
	 * Exactly one tab ends up selected. For example, a favorites click deselects standard and
	 * extras, stores FAVORITES in the model and filters again.
	 */
	private void onTabFilterClick(int id, ExerciseFilterType type){
		
		btnStandard.setSelected((id == R.id.standard_filter));
		btnBought.setSelected((id == R.id.bought_filter));
		btnFavorites.setSelected((id == R.id.favorites_filter));
		
		exerciseModel.setFilterType(type);
		
		filterList();
	}
	
	private void onFilterOpen(){
		filterPanel.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = false;
		
		switch(id){
		case android.R.id.home:
			result = onHomeClick();
			break;
		}
		
		if (!result){
			result = super.onOptionsItemSelected(item);
		}
	    return result;
	}
	
	/**
	 * Unlike back, this clears and collapses an open search and then leaves in the same step. It
	 * calls super.onBackPressed, so this class's panel handling is skipped. It returns true, so
	 * onOptionsItemSelected does not also pass the item to super.
	 */
	private boolean onHomeClick(){
		MenuItem searchViewItem = menu.findItem(R.id.action_search);
		
		if (searchViewItem == null){
			super.onBackPressed();
		} else {
			SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchViewItem);
			
			if (searchView == null){
				super.onBackPressed();
			} else {
				if (MenuItemCompat.isActionViewExpanded(searchViewItem) || !searchView.isIconified()){
					searchView.setQuery("", false);
					searchView.onActionViewCollapsed();
					onSearchCollapse();
				}
				
				super.onBackPressed();
			}
		}
		return true;
	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		// A result without a code is ignored, so equals below never runs on null.
		if (result == null || result.getResultCode() == null) return;
		
		String resultCode = result.getResultCode();
		// FILTER_CLOSED goes through onBackPressed, which hides the panel and refilters;
		// LIST_FILTER_COMPLETE refreshes the counters.
		if (resultCode.equals(ExerciseFilterPanel.FILTER_CLOSED)){
			onBackPressed();
		} else if (resultCode.equals(ExerciseFilter.LIST_FILTER_COMPLETE)){
			updateCounterLabels();
		} else if (resultCode.equals(ExerciseListAdapter.FAVORITES_CHANGED)){
			filterList();
		}
	}
	
	@Override
	public void onError(String resultCode, Exception ex) {}
}
