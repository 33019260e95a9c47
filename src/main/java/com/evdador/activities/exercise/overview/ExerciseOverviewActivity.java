/*
 * Shows the model's current workout on the add-exercise screen, so the user can review its effort,
 * duration, notes and favourite state and save edits. onCreate fills the inherited views from
 * WorkoutSessionModel.getCurrentWorkout(), and the inherited setup() is replaced with a no-op.
 * Saving writes notes, effort and duration into that same workout object and sends it with
 * UpdateWorkoutCommand, and the activity closes when NEW_WORKOUT comes back. onCheck toggles the
 * exercise's favourite flag through the inherited add and delete favourite commands.
 */
package com.evdador.activities.exercise.overview;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.exercise.add.AddExerciseActivity;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.model.utils.MuscleResult;
import com.evdador.view.uicontrols.TrainingCalendarButton;

public class ExerciseOverviewActivity extends AddExerciseActivity {
    @Inject
    private UpdateWorkoutCommand updateWorkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercise);
        setupOverview();

    }


    private void setupOverview() {
        Workout workout = workoutSessionModel.getCurrentWorkout();
        if (workout != null && workout.exercise != null) {
            Exercise exercise = workout.exercise;

            // The nested exercise's isFavorite is overwritten from the model's exercise with the
            // same id, or set to false when the model has none, before any view reads it.
            Exercise exerciseFromModel = exerciseModel.getExerciseById(workout.exerciseId);
            if (exerciseFromModel != null) {
                exercise.isFavorite = exerciseFromModel.isFavorite;
            } else {
                exercise.isFavorite = false;
            }

            setupExerciseIcon(exercise);
            setupMuscles(exercise);
            // Planned effort is applied before performed effort, so when both check a button in
            // lyEffort the performed level is the one left checked.
            setupPlannedEffort(workout);


            setupDuration(exercise);
            setupEffort(workout);
            setupIfFuture();
            setActionBarIcon(exercise);
            setActionBarTitle(exercise);
            setupButtons(exercise);
            setupInstruction(exercise);

            inputNotes.setText(workout.notes);
        }
    }


    /**
     * Left empty, so the parent's setup step does nothing on this screen.
     */
    @Override
    protected void setup() {
    }


    @Override
    protected void setupDuration(Exercise exercise) {
        super.setupDuration(exercise);
        Workout workout = workoutSessionModel.getCurrentWorkout();
        if (workout != null) {

            // The same durationInMinutes value goes to both DateUtil helpers, and their results
            // are formatted into the duration label.
            final int minutesValue = dateUtil.getMinutesOnly(workout.durationInMinutes);
            final int hoursValue = dateUtil.getHoursFromMinutes(workout.durationInMinutes);
            String time = dateUtil.parseSimpleTime(hoursValue, minutesValue);
            lblDuration.setText(time);
        }
    }

    private void setupEffort(Workout workout) {
        // The level minus EFFORT_INDEX_MOD is the suffix of the effort button's id name; a
        // negative result means no button is checked.
        int effort = workout.performedLevel - EFFORT_INDEX_MOD;
        if (effort >= 0) {
            final int effortID = getResources().getIdentifier(EFFORT_NAME + effort, ID_NAME, getPackageName());
            if (effortID != RESOURCE_INVALID_INDEX) {
                lyEffort.check(effortID);
            }
        }
    }

    private void setupPlannedEffort(Workout workout) {

        int effort = workout.plannedPerformanceLevel - EFFORT_INDEX_MOD;
        if (effort >= 0) {
            final int effortID = getResources().getIdentifier(EFFORT_NAME + effort, ID_NAME, getPackageName());
            if (effortID != RESOURCE_INVALID_INDEX) {
                TrainingCalendarButton effortBtn = (TrainingCalendarButton) findViewById(effortID);
                if (effortBtn != null) {
                    // A planned effort is shown red and checked; otherwise the button is only
                    // marked blue and left unchecked.
                    boolean isPlanned = isEffortPlanned();
                    if (isPlanned) {
                        effortBtn.setRed(true);
                        lyEffort.check(effortID);
                    } else {
                        effortBtn.setBlue(true);
                    }
                }
            }
        }
    }


    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        ActionBar actionBar = getSupportActionBar();
        Workout workout = workoutSessionModel.getCurrentWorkout();
        if (workout != null) {
            Exercise exercise = workout.exercise;
            if (actionBar != null && exercise != null) {
                actionBar.setHomeButtonEnabled(true);
            }
        }


    }

    @Override
    protected boolean onActionSave() {

        boolean result = false;
        // Without a checked effort button no view is found, nothing is saved and false is
        // returned.
        final int id = lyEffort.getCheckedRadioButtonId();
        View checkedEffortBtn = lyEffort.findViewById(id);
        if (checkedEffortBtn != null) {
            Workout workout = workoutSessionModel.getCurrentWorkout();

            // The model's own workout object is changed in place, so these edits remain in the
            // model even when the update request fails.
            workout.notes = inputNotes.getText().toString();

            saveEffortLevel(workout);
            saveDuration(workout, workout.exercise.exerciseType);


            // The activity is both the context and the listener, so the reply comes back to
            // onComplete below.
            updateWorkout.execute(this, this, workout);
            result = true;
        }
        return result;
    }

    /**
     * Muscle results go to onMuscleResult, and NEW_WORKOUT closes the screen; any other code, or a
     * null code, is ignored.
     */
    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result != null && result.getResultCode() != null) {
            if (result instanceof MuscleResult) {
                onMuscleResult((MuscleResult) result);
            } else {
                final String resultCode = result.getResultCode();
                if (resultCode.equals(UpdateWorkoutCommand.NEW_WORKOUT)) {
                    finish();
                }
            }
        }

    }

    @Override
    protected void onCheck() {
        Workout workout = workoutSessionModel.getCurrentWorkout();
        if (workout != null && workout.exercise != null) {


            Exercise exercise = workout.exercise;
            // The flag was set from the model in setupOverview, so a favourite is removed and
            // anything else is added.
            if (exercise.isFavorite) {
                deleteFavoriteExercise.execute(this, this, exercise.id);
            } else {
                addFavoriteExercise.execute(this, this, exercise.id);
            }

        }
    }
}
