/*
 * Tests the exercise week screen over workouts created directly on the server before the app loads
 * them. It covers labels, day colours, week arrows and day buttons, and deleting a workout by
 * swiping its row. setUp gets a login cookie for these server calls; workout() makes a session at
 * noon on a given day and adds one workout, and openWeek() logs in through the app and opens the
 * week. Day indexes run from Monday 0 to Sunday 6 and map to the view ids day0 to day6.
 */
package com.evdador.activities.exercise.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evdador.R;
import com.evdador.Screens;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    private String cookie;

    @Before
    public void setUp() throws IOException {
        Screens.serve();
        // The cookie is fetched separately from the app's own login, for the direct server calls
        // in workout() and in the final check.
        cookie = Screens.cookie("anna@example.com", "secret");
    }

    /** Job 10: labels, colours, week arrows and day buttons, over sessions a week apart. */
    @Test
    public void weekViewShowsEachDaysWorkouts() throws IOException {
        // Sessions are created one week back, today and one week ahead, each with a different
        // exercise id.
        workout(-7, 2);
        workout(0, 1);
        workout(7, 4);
        Activity week = openWeek();
        Calendar monday = Calendar.getInstance();
        // Steps back to this week's Monday. DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so on a
        // Wednesday (4) it goes (4 + 5) % 7 = 2 days back, and on a Sunday (1) it goes 6 days
        // back.
        monday.add(Calendar.DATE, -(monday.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // The label must start with the week number and Monday's day of month, followed by a
        // non-digit so that 1 cannot match 12.
        assertTrue(text(week, R.id.week_lbl).matches(
                "Week " + monday.get(Calendar.WEEK_OF_YEAR) + ": " + monday.get(Calendar.DAY_OF_MONTH) + "\\D.*"));
        assertEquals(new SimpleDateFormat("EEEE, d MMMM", Locale.ENGLISH).format(new java.util.Date()),
                text(week, R.id.day_lbl));
        // This uses the same mapping as above: Monday gives 0 and Sunday gives 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertTrue(Screens.texts(week).contains("Bench press"));
        assertEquals("blue", colour(week, today));
        // The next weekday has no session this week, and on a Sunday (6 + 1) % 7 wraps to Monday,
        // which also has none.
        assertEquals("", colour(week, (today + 1) % 7));

        // One week back, today's weekday button shows that week's session.
        click(week, R.id.arrow_left);
        click(week, day(week, today));
        assertTrue(Screens.texts(week).contains("Leg press"));
        assertEquals("red", colour(week, today));

        // Two steps forward from last week lands on next week.
        click(week, R.id.arrow_right);
        click(week, R.id.arrow_right);
        click(week, day(week, today));
        String texts = Screens.texts(week);
        assertTrue(texts.contains("Push-up") && !texts.contains("Bench press"));
        assertEquals("blue", colour(week, today));
    }

    /** Job 15: swipe a row open, Delete, OK: the workout leaves the list and the stand-in. */
    @Test
    public void swipedRowDeletesWorkout() throws IOException {
        workout(0, 1);
        Activity week = openWeek();
        ListView list = week.findViewById(R.id.exercise_list);
        View row = list.getChildAt(0);
        // The touch is placed at the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Down at x 300 and up at x 20 ten milliseconds later makes a quick 280-pixel swipe to the
        // left, which reveals the row's back view.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, y, 0));
        assertTrue(row.findViewById(R.id.workout_back).isShown());
        row.findViewById(R.id.btn_delete).performClick();
        // Confirms the delete in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("The workout was deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.texts(week).contains("Bench press"));
        // The server's sessions no longer list any workout.
        assertFalse(Screens.call("GET", "WorkoutSessions?$expand=Workouts", null, cookie).contains("ExerciseId"));
    }

    private Activity openWeek() {
        Screens.logIn("anna@example.com", "secret").findViewById(R.id.option_exercise).performClick();
        return Screens.next();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.idle();
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static int day(Activity a, int index) {
        // Looks up day0 to day6 by name at runtime, since the index comes from the calendar.
        return a.getResources().getIdentifier("day" + index, "id", a.getPackageName());
    }

    private static String colour(Activity a, int index) {
        String colour = "";
        for (int state : a.findViewById(day(a, index)).getDrawableState()) {
            // Builds a colour name from the custom drawable states: "red", "blue", both joined, or
            // "" when neither state is set.
            colour += state == R.attr.state_red ? "red" : state == R.attr.state_blue ? "blue" : "";
        }
        return colour;
    }

    /** Adds through the stand-in, before the app loads sessions, a session at noon and its workout. */
    private void workout(int days, int exerciseId) throws IOException {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Locale.US keeps the digits ASCII whatever the default locale is.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
        // The date is sent as a quoted string with noon, percent-encoded: %27 is a quote and %20 a
        // space.
        String session = Screens.call("GET", "CreateWorkoutSession?date=%27" + date + "%2012:00:00%27", null, cookie);
        // The reply's Id belongs to the new session and is used in the path of the workout added
        // to it.
        int id = JsonParser.parseString(session).getAsJsonObject().get("Id").getAsInt();
        // %28 and %29 encode the parentheses around the session id.
        Screens.call("POST", "WorkoutSessions%28" + id + "%29/Workouts", "{\"ExerciseId\":" + exerciseId + "}", cookie);
    }
}
