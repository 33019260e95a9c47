/*
 * Shows a list of workouts as rows, each with the exercise name in Swedish or English, a bundled
 * or remotely loaded icon, a category image, a background that depends on the performed level, and
 * a delete button. The list given to the constructor goes to ArrayAdapter and is also kept as
 * values, which getCount, getItem and the delete handler read directly. Each row's child views are
 * cached in a ViewHolder stored as the view's tag. Deleting runs DeleteExerciseCommand, and the
 * workout is removed from values only when the command reports WORKOUT_DELETED.
 */
package com.evdador.activities.exercise.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.model.ExerciseModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.muscle.ExerciseAttributesParser;
import com.evdador.utils.parse.LanguageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkoutListAdapter extends ArrayAdapter<Workout> implements OnSimpleCompleteListener {
    /**
     * Resources.getIdentifier returns 0 when no resource of that name exists, so 0 marks a missing
     * drawable.
     */
    private static final int RESOURCE_INVALID_INDEX = 0;
    @Inject
    private ExerciseAttributesParser exerciseAttributesParser;
    /**
     * Reassigned on every getView call and read only within that same call, so each row's own
     * holder is the one in use.
     */
    private static ViewHolder holder;
    @Inject
    private LanguageUtil languageUtil;
    private Context context;
    private List<Workout> values;
    @Inject
    private WorkoutSessionModel workoutSessionModel;
    @Inject
    private ExerciseModel exerciseModel;
    @Inject
    private DeleteExerciseCommand deleteWorkout;

    /**
     * Child views looked up once when a row is inflated, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView label;
        public ImageView icon;
        public ImageView category;
        public View front;
        public View back;
        public Button btnDelete;

    }

    /**
     * Resource type name handed to getIdentifier for icon and category lookups.
     */
    private static final String DRAWABLE_NAME = "drawable";

    public WorkoutListAdapter(Context context, List<Workout> values) {
        super(context, R.layout.workout_list_item, values);
        this.values = values;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.workout_list_item, null);
            holder = new ViewHolder();
            holder.label = (TextView) rowView.findViewById(R.id.exercise_lbl);
            holder.category = (ImageView) rowView.findViewById(R.id.category);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.front = rowView.findViewById(R.id.workout_front);
            holder.back = rowView.findViewById(R.id.workout_back);
            holder.btnDelete = (Button) rowView.findViewById(R.id.btn_delete);
            rowView.setTag(holder);
        } else {
            // A recycled row brings its holder back through the tag set when it was first
            // inflated.
            holder = (ViewHolder) rowView.getTag();
        }
        Workout workout = values.get(position);
        if (workout != null) {
            Exercise exercise = workout.exercise;
            if (exercise != null) {
                String name;
                // The Swedish name is used only when LanguageUtil reports Swedish; every other
                // language gets engName.
                if (languageUtil.isSwedish()) {
                    name = exercise.name;
                } else {
                    name = exercise.engName;
                }
                holder.label.setText(name);
                final int iconResource = getIconResource(exercise);
                // A positive id means a bundled drawable matches the icon name; otherwise the
                // image is fetched from the exercise's imagePath.
                if (iconResource > 0) {
                    holder.icon.setImageResource(iconResource);
                } else {
                    loadIconFromExternal(exercise.imagePath, holder.icon);
                }
                final int categoryResource = getCategoryResource(exercise);
                // When no category drawable is found, the image is cleared, so a recycled row drops
                // its previous category image.
                if (categoryResource != RESOURCE_INVALID_INDEX) {
                    holder.category.setImageResource(categoryResource);
                } else {
                    holder.category.setImageDrawable(null);
                }
                setBackground(workout, holder.front);
                // The back view may be missing from the layout; when present it is hidden on every
                // bind, so a recycled row shows its front.
                if (holder.back != null) {
                    holder.back.setVisibility(View.GONE);
                }
                // The click listener is replaced on every bind so that it captures this row's
                // workout and not a recycled one.
                setupDeleteBtn(holder.btnDelete, workout);

            }
        }

        return rowView;
    }

    private void loadIconFromExternal(String url, ImageView imageView) {
        // The placeholder is shown first, and ImageLoader replaces it when the remote image
        // arrives.
        imageView.setImageResource(R.drawable.exercise_item_preview_background);
        ImageLoader.getInstance().displayImage(ApiUrls.IMAGE_PATH + url, imageView);
    }

    private void setupDeleteBtn(Button btnDelete, final Workout workout) {
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion reports to this anonymous listener, not to the adapter's own
                // onComplete.
                deleteWorkout.execute(context, new OnSimpleCompleteListener() {
                    @Override
                    public void onComplete(SimpleCompleteResult result) {
                        if (result != null) {
                            final String resultCode = result.getResultCode();
                            // Only WORKOUT_DELETED removes the row. Errors are ignored and the
                            // row stays.
                            if (resultCode != null && resultCode.equals(DeleteExerciseCommand.WORKOUT_DELETED)) {
                                notifyDataSetChanged();
                                // List.remove(Object) removes the first element equal to this
                                // workout, and the refresh after it redraws the shortened list.
                                values.remove(workout);
                                notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(String error, Exception ex) {

                    }
                }, workout);
            }
        });
    }

    private void setBackground(Workout workout, View front) {
        // Any level above 0 counts as performed and gets the green background; 0 or below gets
        // grey.
        if (workout.performedLevel > 0) {
            front.setBackgroundResource(R.drawable.exercise_background_green);
        } else {
            front.setBackgroundResource(R.drawable.exercise_background_grey);
        }

    }

    private int getCategoryResource(Exercise exercise) {
        int result = RESOURCE_INVALID_INDEX;
        // The category name comes from ExerciseModel by exerciseType; a null name or an unknown
        // drawable name both leave 0.
        final String categoryName = exerciseModel.getCategoryById(exercise.exerciseType);
        if (categoryName != null) {
            result = context.getResources().getIdentifier(categoryName, DRAWABLE_NAME, context.getPackageName());
        }
        return result;
    }

    private int getIconResource(Exercise exercise) {

        int result = RESOURCE_INVALID_INDEX;
        // A null icon name leaves 0, which sends getView to the remote image path.
        final String iconName = exerciseAttributesParser.getIconName(exercise);

        if (iconName != null) {
            result = context.getResources().getIdentifier(iconName, DRAWABLE_NAME, context.getPackageName());
        }

        return result;
    }


    @Override
    public int getCount() {
        // Counts values when it is set and falls back to ArrayAdapter otherwise; an exception is
        // printed and the count becomes 0.
        int result = 0;
        try {
            if (values != null) {
                result = values.size();
            } else {
                result = super.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public Workout getItem(int position) {
        Workout result = null;
        if (values != null) {
            // values.get throws for a position outside the list.
            result = values.get(position);
        } else {
            result = super.getItem(position);
        }
        return result;
    }

    /**
     * Refreshes the rows when a deletion is reported through this adapter; other codes and errors
     * are ignored.
     */
    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result != null) {
            final String resultCode = result.getResultCode();
            if ((resultCode != null) && (resultCode.equals(DeleteExerciseCommand.WORKOUT_DELETED))) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError(String error, Exception ex) {
    }
}
