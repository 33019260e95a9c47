/*
 * Walks one workout through the app from start to finish: log in, open the exercise week, add,
 * pick a category from the list, fill the add screen and save. It then reads back what the server
 * reached through Screens.call now holds. Each Screens.next() returns the activity the previous
 * click started, so the steps only work in this order. The final check fetches the sessions with
 * their workouts expanded and compares the first workout of the first session with what was
 * entered.
 */
package com.evdador.activities.exercise.add;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.model.UserModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddExerciseActivityTest {

    /** Job 11: + -> list -> Football -> effort, notes, duration -> save: a new session holds the workout. */
    @Test
    public void savedWorkoutReachesTheStandIn() throws IOException {
        Screens.serve();
        Screens.logIn("anna@example.com", "secret").findViewById(R.id.option_exercise).performClick();
        Activity week = Screens.next();
        week.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Activity list = Screens.next();
        ListView exercises = list.findViewById(R.id.exercises);
        // Only rows already laid out are children of the list, so the matching row must be on
        // screen. If no row matches, Screens.next() finds no new screen.
        for (int i = 0; i < exercises.getChildCount(); i++) {
            TextView name = exercises.getChildAt(i).findViewById(R.id.exercise_lbl);
            if (name.getText().toString().equals("Football")) {
                exercises.getChildAt(i).performClick();
            }
        }
        Activity add = Screens.next();
        assertEquals("Football", ((TextView) add.findViewById(R.id.category_lbl)).getText().toString());
        add.findViewById(R.id.effort1).performClick();
        ((EditText) add.findViewById(R.id.notes_input)).setText("Second half");
        add.findViewById(R.id.duration_container).performClick();
        // The duration field opens its time picker through posted work, so the dialog exists only
        // after idling.
        Screens.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // This is 1 hour 30 minutes: the field shows it as 01:30, and the saved duration is 1 × 60
        // + 30 = 90 minutes.
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("01:30", ((TextView) add.findViewById(R.id.duration_input)).getText().toString());
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Screens.idle();
        assertTrue(add.isFinishing());
        // The add screen reports success to its caller through this result code.
        assertEquals(AddExerciseActivity.WORKOUT_ADDED, shadowOf(add).getResultCode());

        String cookie = RoboGuice.getInjector(add).getInstance(UserModel.class).getAuthenticationCookie();
        // The cookie from the app's own user model lets the read see the same account's sessions.
        // The path asks for sessions with their workouts inlined under "value".
        JsonObject workout = JsonParser.parseString(Screens.call("GET", "WorkoutSessions?$expand=Workouts", null, cookie))
                .getAsJsonObject().getAsJsonArray("value").get(0).getAsJsonObject()
                .getAsJsonArray("Workouts").get(0).getAsJsonObject();
        // The stored workout must carry the chosen category's exercise id, the level for the first
        // effort button, the 90 minutes and the notes typed above.
        assertEquals(7, workout.get("ExerciseId").getAsInt());
        assertEquals(2, workout.get("PerformedLevel").getAsInt());
        assertEquals(90, workout.get("DurationInMinutes").getAsInt());
        assertEquals("Second half", workout.get("Notes").getAsString());
    }
}
