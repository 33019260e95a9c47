/*
 * Shows the exercise currently held by ExerciseModel and lets the user save it as a workout. Setup
 * fills the header, icon, instructions, duration row and favourite star, and starts muscle overlay
 * generation. The favourite toggle, muscle generation and workout save all report back through
 * this activity's single onComplete/onError. onComplete tells them apart by type or result code.
 * Effort is stored as planned for a session on a later day and as performed otherwise. A
 * successful save ends the activity with WORKOUT_ADDED.
 */
package com.evdador.activities.exercise.add;

import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.CustomActionBarRoboActivity;
import com.evdador.activities.exercise.GenerateMusclesCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.api.personal.User;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.model.utils.MuscleDrawableId;
import com.evdador.model.utils.MuscleResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.muscle.ExerciseAttributesParser;
import com.evdador.utils.parse.DateUtil;
import com.evdador.utils.parse.LanguageUtil;
import com.evdador.view.uicontrols.TimePickerFragment;
import com.evdador.view.uicontrols.TrainingCalendarButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class AddExerciseActivity extends CustomActionBarRoboActivity implements View.OnClickListener, OnSimpleCompleteListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Added to the checked button's child index so the first effort button gives level 1 and 0
     * still means no effort chosen.
     */
    protected static final int EFFORT_INDEX_MOD = 1;
    protected static final String EFFORT_NAME = "effort";
    /**
     * Resources.getIdentifier returns 0 when no resource of that name exists.
     */
    protected static final int RESOURCE_INVALID_INDEX = 0;
    protected static final String ID_NAME = "id";
    protected static final String DRAWABLE_NAME = "drawable";
    protected static final String TIME_PICKER_ID = "timePicker";
    /**
     * 60,000 milliseconds, used to turn a parsed duration time into whole minutes.
     */
    protected static final int MILLIS_IN_MINUTE = 1000 * 60;

    /**
     * Passed to setResult once AddWorkoutCommand reports NEW_WORKOUT, just before the activity
     * finishes.
     */
    public static final int WORKOUT_ADDED = 1232;

    @InjectView(R.id.category_lbl)
    protected TextView lblCategory;

    @InjectView(R.id.category_img)
    protected ImageView imgCategory;

    @InjectView(R.id.supplier_lbl)
    protected TextView lblSupplier;

    @InjectView(R.id.package_lbl)
    protected TextView lblPackage;

    @InjectResource(R.drawable.actionbar_background_back_arrow)
    protected Drawable imgActionbarBackground;

    @InjectView(R.id.front_container)
    protected RelativeLayout lyFront;

    @InjectView(R.id.back_container)
    protected RelativeLayout lyBack;

    @InjectView(R.id.back)
    protected ImageView imgBack;

    @InjectView(R.id.front)
    protected ImageView imgFront;

    @InjectView(R.id.info_tab)
    protected View btnInfo;

    @InjectView(R.id.instructions_tab)
    protected View btnInstruction;

    @InjectView(R.id.favorite_check)
    protected CheckBox checkFavorite;

    @InjectView(R.id.exercise_image_container)
    protected View contExercise;

    @InjectView(R.id.exercise_background_container)
    protected View contExerciseBackground;

    @InjectView(R.id.exercise_img)
    protected ImageView imgExercise;

    @InjectView(R.id.exercise_effort_container)
    protected RadioGroup lyEffort;

    @InjectView(R.id.instruction_container)
    protected View contInstruction;

    @InjectView(R.id.instruction_lbl)
    protected TextView lblInstruction;

    @InjectView(R.id.notes_input)
    protected EditText inputNotes;

    @InjectView(R.id.duration_input)
    protected TextView lblDuration;

    @InjectView(R.id.duration_container)
    protected LinearLayout lyDuration;

    @Inject
    protected GenerateMusclesCommand generateMuscles;

    @Inject
    protected ExerciseModel exerciseModel;

    @Inject
    protected WorkoutSessionModel workoutSessionModel;

    @Inject
    protected ExerciseAttributesParser exerciseAttributesParser;

    @Inject
    protected LanguageUtil languageUtil;

    @Inject
    protected UserModel userModel;

    @Inject
    protected AddFavoriteExerciseCommand addFavoriteExercise;

    @Inject
    protected DeleteFavoriteExerciseCommand deleteFavoriteExercise;

    @Inject
    protected AddWorkoutCommand addWorkout;

    @Inject
    protected DateUtil dateUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercise);

        setup();
    }

    protected void setup(){
        Exercise exercise = exerciseModel.getCurrentExercise();
        // With no current exercise, none of the views are filled and no listeners are attached.
        if(exercise != null) {
            setupMuscles(exercise);
            setupExerciseIcon(exercise);
            setupDuration(exercise);
            setupIfFuture();
            setActionBarIcon(exercise);
            setActionBarTitle(exercise);
            setupButtons(exercise);
            setupInstruction(exercise);
        }
    }

    protected void setupInstruction(Exercise exercise) {
        // The screen always opens on the info view, with the instructions hidden.
        setInstructionVisibility(false);

        String text;
        if(languageUtil.isSwedish()){
            text = exercise.svDescription;
        } else {
            text = exercise.description;
        }

        if(text == null)
            text = "";

        lblInstruction.setText(text);

        // Text that is only whitespace, such as " \n", counts as empty, so the instructions tab is
        // disabled and gets no click listener.
        if(text.replaceAll("\\s","").isEmpty()){
            btnInstruction.setEnabled(false);
            btnInstruction.setClickable(false);
        } else {
            btnInstruction.setOnClickListener(this);
        }
    }

    protected void setupButtons(Exercise exercise) {
        btnInfo.setOnClickListener(this);

        checkFavorite.setOnClickListener(this);
        checkFavorite.setChecked(exercise.isFavorite);
    }

    protected void setupDuration(Exercise exercise) {
        boolean isCardio = exerciseModel.isCategoryCardio(exercise.exerciseType);
        // The duration row is shown and made clickable only for cardio categories, matching the
        // cardio check in saveDuration.
        lyDuration.setVisibility(isCardio ? LinearLayout.VISIBLE : LinearLayout.GONE);

        if(isCardio){
            lyDuration.setOnClickListener(this);
        }
    }

    protected void setupIfFuture() {
        if(isEffortPlanned()){
            int effortResource;
            TrainingCalendarButton btnEffort;

            // Marks the buttons with ids effort0 to effort3 red for a future session, stopping at
            // the first id or view that is missing.
            for(int i = 0; i < 4; ++i){
                effortResource = getResources().getIdentifier(EFFORT_NAME + i, ID_NAME, getPackageName());
                if(effortResource == RESOURCE_INVALID_INDEX)
                    return;

                btnEffort = (TrainingCalendarButton)findViewById(effortResource);
                if(btnEffort == null)
                    return;

                btnEffort.setRed(true);
            }
        }
    }

    private void setupGender() {
        User user = userModel.getUser();
        boolean isMale;

        int frontResource;
        int backResource;

        // A missing user or sex falls back to the male images; any value other than exactly "M"
        // selects the female ones.
        if(user == null || user.sex == null)
            isMale = true;
        else
            isMale = user.sex.equals("M");

        frontResource = isMale
                ? R.drawable.man_front
                : R.drawable.kvinna_front;

        backResource = isMale
                ? R.drawable.man_back
                : R.drawable.kvinna_back;

        imgFront.setImageResource(frontResource);
        imgBack.setImageResource(backResource);
    }

    protected void setupExerciseIcon(Exercise exercise) {
        String iconName = exerciseAttributesParser.getIconName(exercise);
        int resource = getResources().getIdentifier(iconName, DRAWABLE_NAME, getPackageName());

        // A positive id means a local icon exists. Otherwise a placeholder is shown while the
        // image at ApiUrls.IMAGE_PATH plus the exercise's imagePath is loaded into the same view.
        if(resource > 0) {
            imgExercise.setImageResource(resource);
        } else {
            imgExercise.setImageResource(R.drawable.exercise_detail_view);

            String path = ApiUrls.IMAGE_PATH + exercise.imagePath;
            ImageLoader.getInstance().displayImage(path, imgExercise);
        }
    }

    protected void setupMuscles(Exercise exercise) {
        // The base body images are set first; the generated overlays are later added on top of
        // them inside the same containers by onMuscleResult.
        setupGender();
        List<MuscleDrawableId> muscleIds = exerciseAttributesParser.getMuscleIds(exercise);

        // This activity is the listener, so the generated bitmaps arrive in onComplete as a
        // MuscleResult.
        generateMuscles.execute(this, muscleIds, this);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setBackgroundDrawable(imgActionbarBackground);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setActionBarIcon(Exercise exercise) {
        String iconName = exerciseModel.getCategoryById(exercise.exerciseType);

        // A null category name leaves the header icon untouched, while a name with no matching
        // drawable falls back to the logo.
        if(iconName != null) {
            int resource = getResources().getIdentifier(iconName, DRAWABLE_NAME, getPackageName());

            if(resource == RESOURCE_INVALID_INDEX)
                resource = R.drawable.logo;

            imgCategory.setImageResource(resource);
        }
    }

    protected void setActionBarTitle(Exercise exercise) {
        if(languageUtil.isSwedish()){
            lblCategory.setText(exercise.name);
        } else {
            lblCategory.setText(exercise.engName);
        }

        // A null package name or supplier is shown as empty text instead.
        lblPackage.setText(exercise.packageName != null ? exercise.packageName : "");
        lblSupplier.setText(exercise.packageSupplier != null ? exercise.packageSupplier : "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_exercise, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean consumed = false;

        switch(id){
            case android.R.id.home:
                consumed = onHomeClick();
                break;
            case R.id.action_save:
                consumed = onActionSave();
                break;
            default:
                break;
        }

        // An unhandled item, or a save with no current exercise, falls through to the superclass.
        if(!consumed)
            consumed = super.onOptionsItemSelected(item);

        return consumed;
    }

    private boolean onHomeClick() {
        super.onBackPressed();
        return true;
    }

    /**
     * Returns false when there is no current exercise. The outcome arrives later in onComplete as
     * AddWorkoutCommand.NEW_WORKOUT.
     */
    protected boolean onActionSave() {
        Exercise exercise = exerciseModel.getCurrentExercise();

        if(exercise == null)
            return false;

        // The workout gets the notes, the exercise id, an effort level and, for cardio only, a
        // duration in minutes.
        Workout workout = new Workout();
        workout.notes = inputNotes.getText().toString();
        workout.exerciseId = exercise.id;

        saveEffortLevel(workout);
        saveDuration(workout, exercise.exerciseType);

        addWorkout.execute(this, this, workout);

        return true;
    }

    protected void saveDuration(Workout workout, int categoryId) {
        boolean isCardio = exerciseModel.isCategoryCardio(categoryId);

        if(isCardio){
            String text = lblDuration.getText().toString();
            Date time = dateUtil.parseSimpleTime(text);

            // Division truncates: a parsed time whose getTime() is 5,400,000 ms gives 90 minutes,
            // and an unparsable label gives 0.
            workout.durationInMinutes = (int)((time != null ? time.getTime() : 0L) / MILLIS_IN_MINUTE);
        }
    }

    protected void saveEffortLevel(Workout workout) {
        int effortLevel = getEffortLevel();

        // Exactly one of plannedPerformanceLevel and performedLevel is set, chosen by the same
        // future-day test used to redden the effort buttons.
        if(isEffortPlanned()){
            workout.plannedPerformanceLevel = effortLevel;
        } else {
            workout.performedLevel = effortLevel;
        }
    }

    protected boolean isEffortPlanned() {
        long sessionDate = workoutSessionModel.getCurrentLoadedSessionDate();

        Calendar sessionCalendar = new GregorianCalendar();
        sessionCalendar.setTimeInMillis(sessionDate);
        Date currentTime = new Date();

        Calendar calendarCurrent = new GregorianCalendar();
        calendarCurrent.setTime(currentTime);

        // True only when the session is after now and on a different day. A session later today
        // gives false, and so does any past session.
        return sessionCalendar.after(calendarCurrent)
                && !dateUtil.isSameDay(sessionCalendar, calendarCurrent);
    }

    protected int getEffortLevel() {
        int resourceId = lyEffort.getCheckedRadioButtonId();
        int level = 0;

        // No checked button gives level 0. Otherwise the third child of the group, at index 2,
        // gives level 3.
        if(resourceId == View.NO_ID)
            return 0;

        View view = lyEffort.findViewById(resourceId);
        if(view != null)
            level = lyEffort.indexOfChild(view) + EFFORT_INDEX_MOD;

        return level;
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A result with a null code is ignored, including a muscle result.
        if(result == null || result.getResultCode() == null)
            return;

        // The type check comes before the code check, so muscle output is never taken for a
        // workout result. Any other code, such as a favourite change, falls through and does
        // nothing here.
        if(result instanceof MuscleResult)
        {
            MuscleResult muscleResult = (MuscleResult)result;

            onMuscleResult(muscleResult);

        } else if(result.getResultCode().equals(AddWorkoutCommand.NEW_WORKOUT)){
            setResult(WORKOUT_ADDED);

            finish();
        }
    }

    protected void onMuscleResult(MuscleResult muscleResult) {
        Bitmap front = muscleResult.getFront();
        // Each non-null bitmap becomes a new ImageView stacked over the silhouette, and a missing
        // side is skipped. Calling this again stacks further views rather than replacing them.
        if(front != null){
            ImageView imgFront = new ImageView(this);
            imgFront.setImageBitmap(front);

            lyFront.addView(imgFront);
        }

        Bitmap back = muscleResult.getBack();
        if(back != null){
            ImageView imgBack = new ImageView(this);
            imgBack.setImageBitmap(back);

            lyBack.addView(imgBack);
        }
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // A failed favourite change puts the star back to the model's flag. The save command
        // shows its own error.
        Exercise exercise = exerciseModel.getCurrentExercise();
        if(exercise != null)
            checkFavorite.setChecked(exercise.isFavorite);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        String time = dateUtil.parseSimpleTime(hourOfDay, minute);

        // This label text is what saveDuration and onDurationClick parse back later.
        lblDuration.setText(time);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.favorite_check:
                onCheck();
                break;

            case R.id.info_tab:
                onInfoTabClick();
                break;

            case R.id.instructions_tab:
                onInstructionTabClick();
                break;

            case R.id.duration_container:
                onDurationClick();
                break;

            default: break;
        }
    }

    /**
     * The add or delete choice follows the model's isFavorite flag, not the checkbox state. The
     * checkbox has already toggled itself when clicked.
     */
    protected void onCheck() {
        Exercise exercise = exerciseModel.getCurrentExercise();

        if(exercise == null) {
            return;
        }

        if(exercise.isFavorite) {
            deleteFavoriteExercise.execute(this, this, exercise.id);
        } else {
            addFavoriteExercise.execute(this, this, exercise.id);
        }
    }

    private void onInfoTabClick() {
        setInstructionVisibility(false);
    }

    private void onInstructionTabClick() {
        setInstructionVisibility(true);
    }

    private void setInstructionVisibility(boolean value) {
        // INVISIBLE rather than GONE keeps both panes' space in the layout, so switching tabs does
        // not shift the screen.
        contInstruction.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        contExercise.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
        contExerciseBackground.setVisibility(!value ? View.VISIBLE : View.INVISIBLE);
    }

    private void onDurationClick() {
        String time = lblDuration.getText().toString();
        int hour = 0;
        int minute = 0;

        // An empty label opens the picker at 0:00.
        if(time != null && time.length() > 0) {
            Date parsedTime = dateUtil.parseSimpleTime(time);

            Calendar calendar = Calendar.getInstance();
            // The parsed time is read in UTC, so a parsed value of 5,400,000 ms opens the picker
            // at hour 1, minute 30.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTime(parsedTime);

            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setupParams(this, hour, minute);

        fragment.show(getSupportFragmentManager(), TIME_PICKER_ID);
    }
}
