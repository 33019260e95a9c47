/*
 * Shows one week of training days as seven day buttons, plus the list of workouts for the day held
 * as currentLoadedSessionDate in WorkoutSessionModel. setup wires the views and asks
 * LoadWorkoutSessionsCommand for that date; its onComplete checks the matching day button and
 * redraws the labels, the day colors and the list. The arrow buttons pick a date in the previous
 * or next week and load again, while the day buttons only move the model's date inside the week
 * and redraw. The swipe list gets a new WorkoutListAdapter on each refresh and writes the swipe
 * state and the chosen workout back into the model. A hidden left menu, toggled from the home and
 * menu keys, opens help or instructions, or logs out.
 */
package com.evdador.activities.exercise.list;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.evdador.R;
import com.evdador.activities.CustomActionBarRoboActivity;
import com.evdador.activities.exercise.add.ExerciseListActivity;
import com.evdador.activities.exercise.overview.ExerciseOverviewActivity;
import com.evdador.activities.instruction.InstructionActivity;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.api.exercise.WorkoutSession;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.parse.DateUtil;
import com.evdador.view.uicontrols.TrainingCalendarButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Activity containing all Exercises for a workout Session
 * 
 */
public class ExerciseActivity extends CustomActionBarRoboActivity implements View.OnClickListener,
        OnSimpleCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Resource type passed to getIdentifier when looking up the day button ids.
     */
    private static final String BTN_DEF_TYPE = "id";

    /**
     * The three menu positions must match the order of the labels array built in setupLeftMenu.
     */
    private static final int HELP_POSITION = 0;

    private static final int INSTRUCTION_POSITION = 1;

    private static final int LOGOUT_POSITION = 2;

    private static final String BTN_DAY_ID = "day";

    /**
     * Used twice in a row to turn Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) into a
     * Monday-based index, e.g. Tuesday 3 - 1 - 1 = 1.
     */
    private static final int INDEX_MOD = 1;

    /**
     * Activity result set by onLogout before finishing, so the activity that started this one can
     * tell a logout from a normal close.
     */
    public static final int LOGOUT = 213;

    @Inject
    private DateUtil dateUtil;

    @InjectView(R.id.arrow_left)
    private ImageView btnArrowLeft;

    @InjectView(R.id.arrow_right)
    private ImageView btnArrowRight;

    @InjectView(R.id.day_lbl)
    private TextView lblDay;

    @InjectView(R.id.week_lbl)
    private TextView lblWeek;

    @InjectView(R.id.exercise_list)
    private SwipeListView listExercises;

    @InjectView(R.id.option_exercise)
    private RadioButton btnExercise;

    @InjectView(R.id.option_status)
    private RadioButton btnStatus;

    @Inject
    private LoadWorkoutSessionsCommand loadSessions;

    /**
     * View ids of the buttons named "day0" to "day6", in Monday-first order; an entry is 0 when no
     * such id exists, and the null checks after findViewById cover that.
     */
    private int[] dayResources;

    @Inject
    private WorkoutSessionModel workoutSessionModel;

    @InjectResource(R.array.days)
    private String[] days;

    @InjectResource(R.array.months)
    private String[] months;

    @InjectResource(R.string.week)
    private String week;

    @InjectResource(R.drawable.actionbar_background_drawer)
    protected Drawable imgActionbarBackground;

    @InjectResource(R.drawable.white_hamburger)
    protected Drawable imgActionbarIcon;

    @InjectView(R.id.left_menu_list)
    protected ListView listMenu;

    @InjectResource(R.string.action_help_lbl)
    private String lblHelp;

    @InjectResource(R.string.instruction)
    private String lblInstruction;

    @InjectResource(R.string.action_logout_lbl)
    private String lblLogout;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setup, because setup reads the injected views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        setup();
    }

    private void setup() {
        setupDayBtns();
        setupTabBar();
        setupLeftMenu();

        btnArrowLeft.setOnClickListener(this);
        btnArrowRight.setOnClickListener(this);

        // The calendar is drawn once from whatever the model already holds, before the load below
        // returns.
        refreshCalendar();

        // This activity is both the context and the listener, so the load result comes back
        // through onComplete.
        loadSessions.execute(this, this, workoutSessionModel.getCurrentLoadedSessionDate());
    }

    /**
     * The label order here fixes the positions handled in onItemClick.
     */
    private void setupLeftMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.drawer_list_item,
                new String[] { lblHelp, lblInstruction, lblLogout });
        listMenu.setAdapter(adapter);
        listMenu.setOnItemClickListener(this);

    }

    /*
     * (non-Javadoc)
     * @see com.evdador.activities.CustomActionBarRoboActivity#setupActionBar()
     */
    @Override
    protected void setupActionBar() {
        // The home button shown here opens the left menu through onOptionsItemSelected, not an up
        // navigation.
        super.setupActionBar();

        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setBackgroundDrawable(imgActionbarBackground);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Checks the day button for the loaded date; it is called after a load, because a week change
     * can move the date to another weekday.
     */
    private void setupCheckedBtn() {
        long date = workoutSessionModel.getCurrentLoadedSessionDate();
        Calendar current = new GregorianCalendar();
        current.setTimeInMillis(date);

        int day = current.get(Calendar.DAY_OF_WEEK);

        // Buttons are Monday based: Monday is index 0, Sunday index 6
        if (day == Calendar.SUNDAY) {
            // Sunday is the last button, index 6, even though Calendar numbers it 1.
            day = 6;
        } else {
            // Monday 2 becomes 0 and Saturday 7 becomes 5.
            day = day - INDEX_MOD - INDEX_MOD;
        }

        int id = dayResources[day];

        RadioButton btnDay = (RadioButton) findViewById(id);

        if (btnDay != null) {
            btnDay.setChecked(true);
        }
    }

    /**
     * Must run before setupCheckedBtn, setDayState and onClick, all of which read dayResources.
     */
    private void setupDayBtns() {
        dayResources = new int[7];

        for (int i = 0; i < 7; i++) {
            // Builds ids from names, e.g. i = 3 looks up the id resource "day3".
            int btnResource = getResources().getIdentifier(BTN_DAY_ID + i, BTN_DEF_TYPE, getPackageName());
            dayResources[i] = btnResource;
            RadioButton btnDay = (RadioButton) findViewById(btnResource);

            if (btnDay != null) {
                btnDay.setOnClickListener(this);
            }
        }
    }

    private void setupTabBar() {
        // Starts with the exercise tab checked, since this screen is that tab.
        onExercise();

        btnExercise.setOnClickListener(this);
        btnStatus.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The list and calendar are rebuilt on each return to the screen, so changes made in the
        // overview or add screens appear.
        super.onResume();
        refreshList();
        refreshCalendar();
    }

    /**
     * Creates a new adapter on each call instead of updating the old one.
     */
    private void refreshList() {
        List<Workout> workouts = generateWorkoutList();

        WorkoutListAdapter adapter = new WorkoutListAdapter(this, workouts);
        // The adapter is made with new, so RoboGuice has to inject its fields by hand before it is
        // used.
        Injector injector = RoboGuice.getInjector(this);
        injector.injectMembers(adapter);

        listExercises.setAdapter(adapter);

        // When the adapter's data changes, for example after a delete, open rows are closed and
        // the day colors are recalculated from the model.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listExercises.closeOpenedItems();
                setupDayColors();
            }
        });

        // A tap on the front of a row toggles its choice state, and that choice opens the workout
        // overview.
        listExercises.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(int position) {
                listExercises.swapChoiceState(position);
            }

            // The swipe actions are set back to 0, and then the tapped workout becomes the model's
            // current workout for ExerciseOverviewActivity.
            @Override
            public void onChoiceChanged(int position, boolean selected) {
                listExercises.setSwipeActionRight(0);
                listExercises.setSwipeActionLeft(0);

                Workout workout = (Workout) listExercises.getItemAtPosition(position);

                if (workout != null) {
                    workoutSessionModel.setCurrentWorkout(workout);

                    Intent intent = new Intent(ExerciseActivity.this, ExerciseOverviewActivity.class);

                    startActivity(intent);
                }
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                // A left or right swipe is saved in the model under the workout's id.
                Workout workout = (Workout) listExercises.getItemAtPosition(position);
                // The state is stored per workout id.
                int state = toRight ? WorkoutSessionModel.RIGHT_ITEM_STATE : WorkoutSessionModel.LEFT_ITEM_STATE;
                workoutSessionModel.setState(workout.id, state);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                // Closes every other open row, so only one row is swiped open at a time.
                listExercises.closeOpenedItems(position);

                // Shift your visible positions with the firstVisiblePos
                int firstVisiblePos = listExercises.getFirstVisiblePosition();

                // Access your list item views using getChildAt
                View v = listExercises.getChildAt(position - firstVisiblePos);

                // Only rows on screen have a child view; for position 12 with first visible 10
                // this is child 2. Rows off screen give null and are skipped.
                if (v != null) {
                    View back = v.findViewById(R.id.workout_back);

                    if (back != null) {
                        back.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Hides the back view again, the reverse of onStartOpen.
            @Override
            public void onClosed(int position, boolean fromRight) {
                // Shift your visible positions with the firstVisiblePos
                int firstVisiblePos = listExercises.getFirstVisiblePosition();

                // Access your list item views using getChildAt
                View v = listExercises.getChildAt(position - firstVisiblePos);
                if (v != null) {
                    View back = v.findViewById(R.id.workout_back);

                    if (back != null) {
                        back.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Returns the workouts of the first session on the same calendar day as the loaded date, as a
     * new list. That session becomes the model's current session, which DeleteExerciseCommand
     * edits.
     */
    private List<Workout> generateWorkoutList() {
        List<WorkoutSession> sessions = workoutSessionModel.getSessions();

        List<Workout> workouts = new ArrayList<Workout>();

        Calendar current = new GregorianCalendar();
        current.setTimeInMillis(workoutSessionModel.getCurrentLoadedSessionDate());
        // Cleared first, so a day with no matching session leaves no current session from an
        // earlier day.
        workoutSessionModel.setCurrentSession(null);

        for (WorkoutSession session : sessions) {
            // Sessions without a date string are skipped before parsing.
            if (session != null && session.dateTime != null && session.dateTime.length() > 0) {
                Date sessionDate = dateUtil.parseTimeDateFromString(session.dateTime);

                Calendar sessionCal = new GregorianCalendar();
                sessionCal.setTime(sessionDate);

                boolean isSameDay = dateUtil.isSameDay(current, sessionCal);

                // A same-day session whose workouts list is null does not count, so the search
                // goes on to later sessions.
                if (isSameDay && session.workouts != null) {
                    workouts.addAll(session.workouts);
                    workoutSessionModel.setCurrentSession(session);
                    break;
                }
            }
        }
        return workouts;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exercise, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The hardware menu key toggles the left menu and consumes the event; every other key goes
        // to the default handling.
        boolean value = true;

        switch (keycode) {
            case KeyEvent.KEYCODE_MENU: {
                onHomeClick();
                break;
            }

            default: {
                value = super.onKeyDown(keycode, e);
            }
        }

        return value;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v7.app.ActionBarActivity#onOptionsItemSelected(android.
     * view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add opens the exercise list and home toggles the left menu; items not handled here fall
        // back to super.
        boolean value = false;

        switch (item.getItemId()) {
            case R.id.action_add: {
                value = onAddClick();
                break;
            }

            case android.R.id.home: {
                value = onHomeClick();
                break;
            }
        }

        if (!value) {
            value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    /**
     * Anything other than GONE, INVISIBLE included, is switched to GONE.
     */
    private boolean onHomeClick() {

        if (listMenu.getVisibility() == View.GONE) {
            listMenu.setVisibility(View.VISIBLE);
        } else {
            listMenu.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Always reports the item as handled.
     */
    private boolean onAddClick() {

        Intent intent = new Intent(this, ExerciseListActivity.class);

        startActivity(intent);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back behaves like choosing the status tab, which closes this activity.
        onStatus();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Day buttons are checked first, because their ids are found at run time and cannot be
        // switch cases.
        int id = v.getId();
        boolean wasClicked = false;

        for (int day : dayResources) {
            if (id == day) {
                onDayBtnClick(v);
                wasClicked = true;
                break;
            }
        }

        if (!wasClicked) {

            switch (id) {
                case R.id.option_status: {
                    onStatus();
                    break;
                }

                case R.id.option_exercise: {
                    onExercise();
                    break;
                }

                case R.id.arrow_left: {
                    onArrowLeft();
                    break;
                }

                case R.id.arrow_right: {
                    onArrowRight();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Moves to the Sunday before the loaded date's week. Sunday is shifted to 8 so the week runs
     * Monday to Sunday: Wednesday 4 gives 1 - 4 = -3, Monday gives -1, Sunday gives -7. The date
     * goes to loadSessions, and the redraw happens in onComplete.
     */
    private void onArrowLeft() {
        long currentDate = workoutSessionModel.getCurrentLoadedSessionDate();

        Calendar current = new GregorianCalendar();
        current.setTimeInMillis(currentDate);

        int dayOfWeek = current.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek = Calendar.SATURDAY + INDEX_MOD;
        }
        int sundayDiff = Calendar.SUNDAY - dayOfWeek;

        current.add(Calendar.DAY_OF_MONTH, sundayDiff);

        loadSessions.execute(this, this, current.getTimeInMillis());
    }

    /**
     * Like onArrowLeft, but the result is the next Monday, and the redraw also waits for
     * onComplete.
     */
    private void onArrowRight() {
        long currentDate = workoutSessionModel.getCurrentLoadedSessionDate();

        Calendar current = new GregorianCalendar();
        current.setTimeInMillis(currentDate);

        int dayOfWeek = current.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek = Calendar.SATURDAY + INDEX_MOD;
        }
        // For example, Wednesday (4) gives (7 - 4) + 2 = 5, which is the next Monday. Monday (2)
        // gives 7, and Sunday (8) gives 1.
        int mondayDiff = (Calendar.SATURDAY - dayOfWeek) + INDEX_MOD + INDEX_MOD;

        current.add(Calendar.DAY_OF_MONTH, mondayDiff);
        loadSessions.execute(this, this, current.getTimeInMillis());
    }

    /**
     * Changes the model's date straight to the clicked weekday in the same week and redraws
     * without a new load, relying on the sessions already loaded for this week.
     */
    private void onDayBtnClick(View v) {
        // Fallback index 2 only applies if the view is not a day button, which onClick already
        // rules out.
        int dayToSet = INDEX_MOD + INDEX_MOD;
        int resource = v.getId();

        int index = 0;
        for (int day : dayResources) {
            if (resource == day) {
                dayToSet = index;
                break;
            }
            index++;
        }

        long currentDate = workoutSessionModel.getCurrentLoadedSessionDate();

        Calendar current = new GregorianCalendar();
        current.setTimeInMillis(currentDate);

        // Only another weekday moves the date: index 0 (Monday) is DAY_OF_WEEK 2, index 6 (Sunday) 1.
        if (current.get(Calendar.DAY_OF_WEEK) != (dayToSet + INDEX_MOD) % 7 + INDEX_MOD) {
            // The target is found from a Monday-based week. With current Wednesday 4 and Friday
            // clicked (index 4), 4 - 4 + 2 = 2 days forward. With current Sunday 8 and Monday
            // clicked (index 0), 0 - 8 + 2 = -6.
            int dayOfWeek = current.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY) {
                dayOfWeek = Calendar.SATURDAY + INDEX_MOD;
            }
            int difference = dayToSet - dayOfWeek + INDEX_MOD + INDEX_MOD;

            current.add(Calendar.DAY_OF_MONTH, difference);

            workoutSessionModel.setCurrentLoadedSessionDate(current.getTimeInMillis());
            refreshActivity();
        }
    }

    /**
     * Marks the status tab and closes this activity with no transition animation.
     */
    private void onStatus() {
        btnStatus.setChecked(true);
        btnExercise.setChecked(false);

        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Only changes the checked state of the tabs; nothing is reloaded.
     */
    private void onExercise() {
        btnStatus.setChecked(false);
        btnExercise.setChecked(true);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.evdador.utils.interfaces.OnSimpleCompleteListener#onComplete(com.evdador
     * .model.results.SimpleCompleteResult)
     */
    @Override
    public void onComplete(SimpleCompleteResult result) {
        // Both loaded and empty results redraw the screen in the same way; other codes are
        // ignored.
        String resultCode = result.getResultCode();

        if (null != resultCode && resultCode.equals("newWorkoutSessions")) {
            onNewWorkoutSessions();
        } else if (null != resultCode && resultCode.equals("noWorkoutSessions")) {
            onNewWorkoutSessions();
        }
    }

    /**
     * The day button is checked first, then the labels, colors and list are drawn for the new
     * date.
     */
    private void onNewWorkoutSessions() {
        setupCheckedBtn();
        refreshActivity();
    }

    private void refreshActivity() {
        refreshCalendar();
        refreshList();
    }

    /**
     * Redraws both labels and the day colors from the model's date and sessions.
     */
    private void refreshCalendar() {
        generateWeekLabel();
        generateDayLabel();

        setupDayColors();
    }

    /**
     * Resets all buttons and then colors the days that have sessions, comparing each one with the
     * moment of the call.
     */
    private void setupDayColors() {

        Calendar startCal = dateUtil.generateStartCalendar(workoutSessionModel.getCurrentLoadedSessionDate());
        Calendar endCal = dateUtil.generateEndCalendar(workoutSessionModel.getCurrentLoadedSessionDate());

        Date today = new Date();

        Calendar todayCal = new GregorianCalendar();
        todayCal.setTime(today);

        // The reset must come first, or days without a session would keep colors from an earlier
        // week.
        resetCalendarDays();
        colorCalendarDays(startCal, endCal, todayCal);
    }

    /**
     * Colors only sessions with workouts whose day falls within the start and end calendars,
     * inclusive by calendar day.
     */
    private void colorCalendarDays(Calendar startCal, Calendar endCal, Calendar todayCal) {
        List<WorkoutSession> sessions = workoutSessionModel.getSessions();

        for (WorkoutSession session : sessions) {

            Calendar activeSessionCal = new GregorianCalendar();

            Date activeSessionDate = dateUtil.parseTimeDateFromString(session.dateTime);
            activeSessionCal.setTimeInMillis(activeSessionDate.getTime());

            // && binds tighter than ||: a session is skipped if it is past the end day, before the
            // start day, or has no workouts.
            boolean exceedsRange = activeSessionCal.after(endCal)
                    && !dateUtil.isSameDay(endCal, activeSessionCal)
                    || (activeSessionCal.before(startCal) && !dateUtil
                            .isSameDay(startCal, activeSessionCal))
                    || (session.workouts == null || session.workouts.size() == 0);

            if (!exceedsRange) {
                // A session counts as done only when every workout has a non-zero performedLevel;
                // null entries are skipped.
                boolean isDone = true;

                for (Workout workout : session.workouts) {
                    if (workout != null && workout.performedLevel == WorkoutSessionModel.NOT_PERFORMED_WORKOUT_LEVEL) {
                        isDone = false;
                    }
                }

                // With done = every workout performed: done yesterday gives red and blue, not done
                // yesterday red only, and not done today or later blue only.
                boolean isToday = dateUtil.isSameDay(todayCal, activeSessionCal);
                boolean isPast = !isToday && activeSessionCal.before(todayCal);
                boolean isFuture = isToday || activeSessionCal.after(todayCal);

                setDayState(activeSessionCal, isPast || isDone, isFuture || isDone);
            }
        }
    }

    /**
     * Day-of-month 1 to 7 of the current month are seven consecutive dates, so each weekday, and
     * so each button, is reset exactly once.
     */
    private void resetCalendarDays() {
        for (int dayOfMonth = 1; dayOfMonth <= 7; dayOfMonth++) {
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDayState(cal, false, false);
        }
    }

    /**
     * Colors the day button matching the weekday of the given calendar.
     */
    private void setDayState(Calendar cal, boolean hasPast, boolean hasFuture) {
        // Maps the weekday to a button as setupCheckedBtn does; Sunday uses the last slot, length
        // - 1 = 6. hasPast sets red and hasFuture sets blue.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            day = dayResources.length - 1;
        } else {
            day = day - INDEX_MOD - INDEX_MOD;
        }

        int btnId = dayResources[day];

        TrainingCalendarButton btn = (TrainingCalendarButton) findViewById(btnId);

        if (btn != null) {
            btn.setRed(hasPast);
            btn.setBlue(hasFuture);
        }
    }

    /**
     * Uses the week number of the start calendar; months is read with Calendar.MONTH, which counts
     * from 0, so it needs January first.
     */
    private void generateWeekLabel() {
        Calendar startCalendar = dateUtil.generateStartCalendar(workoutSessionModel.getCurrentLoadedSessionDate());

        Calendar endCalendar = dateUtil.generateEndCalendar(workoutSessionModel.getCurrentLoadedSessionDate());

        String endMonth = months[endCalendar.get(Calendar.MONTH)];

        StringBuilder sb = new StringBuilder(week);
        sb.append(" ");
        sb.append(startCalendar.get(Calendar.WEEK_OF_YEAR));
        sb.append(": ");
        sb.append(startCalendar.get(Calendar.DAY_OF_MONTH));

        // Across a month boundary the start month is written out, e.g. "<week> 18: 28 April - 4
        // May"; within one month it is "<week> 19: 5-11 May" for English month names.
        if (endCalendar.get(Calendar.MONTH) != startCalendar.get(Calendar.MONTH)) {
            String startMonth = months[startCalendar.get(Calendar.MONTH)];

            sb.append(" ");
            sb.append(startMonth);
            sb.append(" ");
            sb.append("-");
            sb.append(" ");
        } else {
            sb.append("-");
        }

        sb.append(endCalendar.get(Calendar.DAY_OF_MONTH));
        sb.append(" ");
        sb.append(endMonth);

        lblWeek.setText(sb.toString());
    }

    /**
     * Builds text such as "Wednesday, 14 May" from the days and months arrays.
     */
    private void generateDayLabel() {
        Calendar current = new GregorianCalendar();
        current.setTimeInMillis(workoutSessionModel.getCurrentLoadedSessionDate());

        // days is read directly with DAY_OF_WEEK, which runs from 1 (Sunday) to 7, so index 0 is
        // never read.
        String day = days[current.get(Calendar.DAY_OF_WEEK)];
        String month = months[current.get(Calendar.MONTH)];

        StringBuilder sb = new StringBuilder(day);
        sb.append(", ");
        sb.append(current.get(Calendar.DAY_OF_MONTH));
        sb.append(" ");
        sb.append(month);

        lblDay.setText(sb);
    }

    @Override
    public void onError(String resultCode, Exception ex) {

    }

    /**
     * The menu is hidden before any action, so it is closed when the user comes back.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listMenu.setVisibility(View.GONE);
        switch (position) {
            case HELP_POSITION: {
                onHelp();
                break;
            }

            case INSTRUCTION_POSITION: {
                onInstruction();
                break;
            }

            case LOGOUT_POSITION: {
                onLogout();
                break;
            }
        }
    }

    private void onInstruction() {
        Intent intent = new Intent(ExerciseActivity.this, InstructionActivity.class);
        startActivity(intent);
    }

    /**
     * Leaves handling of HELP_URL to whichever app takes ACTION_VIEW for it.
     */
    private boolean onHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.HELP_URL));
        startActivity(intent);
        return true;
    }

    /**
     * The LOGOUT result must be set before finish so it reaches the activity that started this
     * one.
     */
    private boolean onLogout() {
        setResult(LOGOUT);
        finish();
        return true;
    }
}
