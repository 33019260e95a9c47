/*
 * Runs one edit from end to end. A workout is first created on the served backend through raw
 * calls, then reached through the UI from login, the exercise tab and the first list row. The
 * overview screen must show the stored notes and effort. After the save menu action it must
 * finish, and the backend must return the edited values. The workout is read back over the same
 * cookie, so the last assertions check what was sent, not the screen's own state.
 */
package com.evdador.activities.exercise.overview;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evdador.R;
import com.evdador.Screens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExerciseOverviewActivityTest {

    /** Job 14: a tapped row opens the workout; its edit is PUT and the stand-in holds it. */
    @Test
    public void editedWorkoutIsSaved() throws IOException {
        Screens.serve();
        String cookie = Screens.cookie("anna@example.com", "secret");
        // Local date of today, used for both the session query and the workout's 12:00 timestamp.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String session = Screens.call("GET", "CreateWorkoutSession?date=%27" + today + "%2012:00:00%27", null, cookie);
        String id = JsonParser.parseString(session).getAsJsonObject().get("Id").getAsString();
        // The session Id from the previous reply addresses its workout collection. %28 and %29 are
        // the URL-encoded parentheses around the key.
        Screens.call("POST", "WorkoutSessions%28" + id + "%29/Workouts", "{\"ExerciseId\":1,\"DateTime\":\"" + today
                + "T12:00:00\",\"Notes\":\"Easy\",\"PerformedLevel\":1}", cookie);

        Screens.logIn("anna@example.com", "secret").findViewById(R.id.option_exercise).performClick();
        ListView list = Screens.next().findViewById(R.id.exercise_list);
        // Only one workout exists, so row 0 is the one just posted.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity overview = Screens.next();
        assertTrue(overview instanceof ExerciseOverviewActivity);
        EditText notes = overview.findViewById(R.id.notes_input);
        RadioGroup effort = overview.findViewById(R.id.exercise_effort_container);
        assertEquals("Bench press", ((android.widget.TextView) overview.findViewById(R.id.category_lbl)).getText().toString());
        assertEquals("Easy", notes.getText().toString());
        // PerformedLevel 1 shows as effort0, so the radio buttons are numbered one below the
        // level.
        assertEquals(R.id.effort0, effort.getCheckedRadioButtonId());

        notes.setText("Heavy");
        // effort2 comes back as PerformedLevel 3, the same offset of one.
        overview.findViewById(R.id.effort2).performClick();
        overview.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Idling lets the save request finish before the finishing state and the backend are
        // checked.
        Screens.idle();
        assertTrue(overview.isFinishing());
        JsonObject workout = JsonParser.parseString(Screens.call("GET", "WorkoutSessions?$expand=Workouts", null, cookie))
                .getAsJsonObject().getAsJsonArray("value").get(0).getAsJsonObject()
                .getAsJsonArray("Workouts").get(0).getAsJsonObject();
        assertEquals("Heavy", workout.get("Notes").getAsString());
        assertEquals(3, workout.get("PerformedLevel").getAsInt());
    }
}
