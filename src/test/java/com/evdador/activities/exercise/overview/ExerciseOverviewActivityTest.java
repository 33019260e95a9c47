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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExerciseOverviewActivityTest {

    private String cookie = "";

    /** Job 14: a tapped row opens the workout; its edit is PUT and the stand-in holds it. */
    @Test
    public void editedWorkoutIsSaved() throws IOException {
        Screens.serve();
        call("POST", "Login", "{\"email\":\"anna@example.com\",\"password\":\"secret\"}");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String session = call("GET", "CreateWorkoutSession?date=%27" + today + "%2012:00:00%27", null);
        String id = JsonParser.parseString(session).getAsJsonObject().get("Id").getAsString();
        call("POST", "WorkoutSessions%28" + id + "%29/Workouts", "{\"ExerciseId\":1,\"DateTime\":\"" + today
                + "T12:00:00\",\"Notes\":\"Easy\",\"PerformedLevel\":1}");

        Screens.logIn("anna@example.com", "secret").findViewById(R.id.option_exercise).performClick();
        ListView list = Screens.next().findViewById(R.id.exercise_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity overview = Screens.next();
        assertTrue(overview instanceof ExerciseOverviewActivity);
        EditText notes = overview.findViewById(R.id.notes_input);
        RadioGroup effort = overview.findViewById(R.id.exercise_effort_container);
        assertEquals("Bench press", ((android.widget.TextView) overview.findViewById(R.id.category_lbl)).getText().toString());
        assertEquals("Easy", notes.getText().toString());
        assertEquals(R.id.effort0, effort.getCheckedRadioButtonId());

        notes.setText("Heavy");
        overview.findViewById(R.id.effort2).performClick();
        overview.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Screens.idle();
        assertTrue(overview.isFinishing());
        JsonObject workout = JsonParser.parseString(call("GET", "WorkoutSessions?$expand=Workouts", null))
                .getAsJsonObject().getAsJsonArray("value").get(0).getAsJsonObject()
                .getAsJsonArray("Workouts").get(0).getAsJsonObject();
        assertEquals("Heavy", workout.get("Notes").getAsString());
        assertEquals(3, workout.get("PerformedLevel").getAsInt());
    }

    private String call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("evdador.server")
                + "/DataService.svc/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        if (c.getHeaderField("Set-Cookie") != null) {
            cookie = c.getHeaderField("Set-Cookie");
        }
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }
}
