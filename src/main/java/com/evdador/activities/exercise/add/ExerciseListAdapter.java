/*
 * Binds exercises to list rows, showing a localized name, an icon, a category image, a supplier
 * and package line, and a favorite checkbox. It keeps its own `values` list, which ExerciseFilter
 * replaces through setValues; getCount and getItem read that list instead of ArrayAdapter's
 * storage. Tapping a row stores the exercise in ExerciseModel and starts AddExerciseActivity for a
 * result. Tapping the checkbox runs the add or delete favorite command, and its completion is
 * passed to the activity as FAVORITES_CHANGED. The injected fields are filled by the activity
 * after construction, and the lazily built filter is injected the same way.
 */
package com.evdador.activities.exercise.add;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.evdador.R;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.muscle.ExerciseAttributesParser;
import com.evdador.utils.parse.LanguageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import roboguice.RoboGuice;

public class ExerciseListAdapter extends ArrayAdapter<Exercise> 
		implements OnSimpleCompleteListener {
	private static final String DRAWABLE_NAME = "drawable";
	private static final int RESOURCE_INVALID_INDEX = 0;
	/**
	 * Receives this adapter's FAVORITES_CHANGED and is also handed to the filter as its listener.
	 */
	private OnSimpleCompleteListener handlers;
	/**
	 * Starts as the same list given to super; setValues replaces only this field, so
	 * ArrayAdapter's own list keeps the full set.
	 */
	private List<Exercise> values;
	private Activity activity;
	public static final String FAVORITES_CHANGED = "FavortiesChanged";

	@Inject
	protected LanguageUtil languageUtil;
	
	@Inject
	protected ExerciseAttributesParser exerciseAttributesParser;
	
	@Inject
	protected ExerciseModel exerciseModel;
	
	@Inject
	protected AddFavoriteExerciseCommand addFavoriteExercise;
	
	@Inject
	protected DeleteFavoriteExerciseCommand deleteFavoriteExercise;
	
	/**
	 * Static, so it is shared by all adapters and reassigned on every getView; it is only
	 * meaningful within one call.
	 */
	private static ViewHolder holder;
	private ExerciseFilter filter;

	public ExerciseListAdapter(Activity activity, OnSimpleCompleteListener handlers,
													List<Exercise> values) {
		super(activity, R.layout.exercise_list_item, values);
		this.handlers = handlers;
		this.values = values;
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			rowView = inflater.inflate(R.layout.exercise_list_item, null);
			holder = new ViewHolder();

			holder.label = (TextView) rowView.findViewById(R.id.exercise_lbl);
			holder.category = (ImageView) rowView.findViewById(R.id.category);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon);
			holder.favorite = (CheckBox) rowView.findViewById(R.id.favorite_check);
			holder.source = (TextView) rowView.findViewById(R.id.source_lbl);

			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder) rowView.getTag();
		}

		// If the list has shrunk and `position` is out of range, the row is returned unchanged
		// rather than throwing.
		if (position < values.size()) {
			final Exercise exercise = values.get(position);
			if (exercise != null) {
				String name;
				if (languageUtil.isSwedish()) name = exercise.name;
				else name = exercise.engName;
				holder.label.setText(name);
				int iconResource = getIconResource(exercise);
				// getIdentifier returns 0 when no drawable has that name, so such exercises load
				// their image from the server path instead.
				if (iconResource > 0) {
					holder.icon.setImageResource(iconResource);
				} else {
					loadIconFromExternal(exercise.imagePath, holder.icon);
				}
				int categoryResource = getCategoryResource(exercise);
				// Cleared when the category name resolves to no drawable, so a reused row drops its
				// old one.
				if (categoryResource != RESOURCE_INVALID_INDEX) {
					holder.category.setImageResource(categoryResource);
				} else {
					holder.category.setImageDrawable(null);
				}
				String supplier = exercise.packageSupplier;
				String packageName = exercise.packageName;
				StringBuilder source = new StringBuilder();
				// Supplier "A" and package "B" give "A, B"; only a package gives "B". Blank or
				// whitespace-only parts count as empty, and an empty line is hidden.
				source.append(isNotEmpty(supplier) ? supplier : "");
				source.append(isNotEmpty(supplier) && isNotEmpty(packageName) ? ", " : "");
				source.append(isNotEmpty(packageName) ? packageName : "");
				holder.source.setText(source.toString());
				holder.source.setVisibility(!source.toString().isEmpty() ? 
						View.VISIBLE : View.GONE);
				
				rowView.setBackgroundResource(R.drawable.exercise_item_checked);
				setupButton(rowView, exercise);
				setupFavorite(holder, exercise);
			}
		}
		return rowView;
	}

	private void loadIconFromExternal(String path, ImageView imageView) {
		// The placeholder goes in first, so a reused row does not keep showing the previous
		// exercise's image while loading.
		imageView.setImageResource(R.drawable.exercise_item_preview_background);
		ImageLoader.getInstance().displayImage(ApiUrls.IMAGE_PATH + path, imageView);
	}
	
	private boolean isNotEmpty(String text) {
		return text != null && !text.trim().isEmpty();
	}
	
	private void setupFavorite(ViewHolder holder, final Exercise exercise) {
		holder.favorite.setChecked(exercise.isFavorite);
		// The listener is replaced on every bind, so it always acts on the exercise now in the
		// row. isFavorite decides between delete and add, and the list refreshes once the command
		// reports back through onComplete.
		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exercise.isFavorite) {
					deleteFavoriteExercise.execute(activity, ExerciseListAdapter.this, exercise.id);
				} else {
					addFavoriteExercise.execute(activity, ExerciseListAdapter.this, exercise.id);
				}
			}
		});
	}
	
	private void setupButton(View rowView, final Exercise exercise) {
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exerciseModel.setCurrentExercise(exercise);
				Intent intent = new Intent(activity, AddExerciseActivity.class);
				activity.startActivityForResult(intent, ExerciseListActivity.ADD_WORKOUT);
			}
		});
	}
	
	private int getCategoryResource(Exercise exercise) {
		// The category name is looked up from exerciseType and resolved as a drawable name; no
		// name, or no matching drawable, gives 0.
		String categoryName = exerciseModel.getCategoryById(exercise.exerciseType);
		return categoryName == null ? RESOURCE_INVALID_INDEX : 
			activity.getResources().getIdentifier(categoryName, DRAWABLE_NAME, 
					activity.getPackageName());
	}

	private int getIconResource(Exercise exercise) {
		String iconName = exerciseAttributesParser.getIconName(exercise);
		return iconName == null ? RESOURCE_INVALID_INDEX : 
			activity.getResources().getIdentifier(iconName, DRAWABLE_NAME, 
					activity.getPackageName());
	}
	
	private class ViewHolder { 
		public TextView label;
		public ImageView category;
		public CheckBox favorite;
		public ImageView icon;
		public TextView source;
	}
	
	@Override
	public int getCount() {
		// Any exception while counting is printed, and the list then reports zero rows.
		int count = 0;
		try {
			if (values != null){
				count = values.size();
			} else {
				count = super.getCount();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	public ExerciseFilterCounter getExerciseCounter(){
		// Null until getFilter has been called for the first time.
		return (filter == null?null:filter.getCounter());
	}
	
	@Override
	public Exercise getItem(int position) {
		Exercise item; 
		if (values != null){
			item = values.get(position);
		} else {
			item = super.getItem(position);
		}
		return item;
	}
	@Override
	public Filter getFilter() {
		// Created once and reused; it is built with `new`, so its @Inject fields are filled here
		// before first use.
		if (filter == null){
			filter = new ExerciseFilter(handlers, this);
			Injector injector = RoboGuice.getInjector(activity);
			injector.injectMembers(filter);
		}
		return filter;
	}
	
	@Override
	public void onComplete(SimpleCompleteResult result) {
		if (result == null || result.getResultCode() == null) return;
		String resultCode = result.getResultCode();
		// Both add and delete completions become one FAVORITES_CHANGED event, which the activity
		// answers by filtering again.
		if (resultCode.equals(AddFavoriteExerciseCommand.FAVORITE_EXERCISE_ADDED) || 
			resultCode.equals(DeleteFavoriteExerciseCommand.FAVORITE_EXERCISE_DELETED)) {
			handlers.onComplete(new SimpleCompleteResult(FAVORITES_CHANGED));
		}
	}

	@Override
	public void onError(String resultCode, Exception ex) {}
	
	/**
	 * Sätter ny filtrerad lista av aktiviteter till adaptern
	 */
	public void setValues(List<Exercise> values){
		this.values = values;
	}

}
