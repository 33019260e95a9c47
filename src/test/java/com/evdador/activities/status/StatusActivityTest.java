/*
 * Checks StatusActivity after a logged-in start, with two workouts recorded for today on the
 * served backend. setUp writes those workouts before logging in, so the screen's meters, muscle
 * figure and badge come from them. The tests then drive the tab bar, the side menu, the options
 * menu, the share dialog and logout. Results are read through the next started intent, the latest
 * dialog or toast, and the injected models.
 */
package com.evdador.activities.status;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.activities.authentication.LoginActivity;
import com.evdador.activities.exercise.list.ExerciseActivity;
import com.evdador.activities.instruction.InstructionActivity;
import com.evdador.activities.setup.InitApplicationCommand;
import com.evdador.model.UserModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.google.gson.JsonParser;
import com.google.inject.Injector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    private StatusActivity status;

    @Before
    public void setUp() throws IOException {
        Screens.serve();
        // Runs before logIn so the workouts already exist when the status screen first loads its
        // data.
        workoutToday();
        status = (StatusActivity) Screens.logIn("anna@example.com", "secret");
    }

    /** Anna logged today: bench press at level 4, then 40 minutes of treadmill at level 3. */
    private static void workoutToday() throws IOException {
        String cookie = Screens.cookie("anna@example.com", "secret");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The UTC timestamp is used twice: in the session query, with the T swapped for an encoded
        // space, and as each workout's DateTime.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        int session = JsonParser.parseString(Screens.call("GET", "CreateWorkoutSession?date=%27"
                + now.replace("T", "%20") + "%27", null, cookie)).getAsJsonObject().get("Id").getAsInt();
        String workouts = "WorkoutSessions%28" + session + "%29/Workouts";
        // Exercise 1 at level 4 with no duration, then exercise 8 for 40 minutes at level 3 in the
        // same session.
        Screens.call("POST", workouts, "{\"ExerciseId\":1,\"PerformedLevel\":4,\"DateTime\":\"" + now + "\"}", cookie);
        Screens.call("POST", workouts, "{\"ExerciseId\":8,\"PerformedLevel\":3,\"DurationInMinutes\":40,\"DateTime\":\"" + now + "\"}", cookie);
    }

    private static int drawable(Activity screen, int id) {
        // Returns the resource id the ImageView's drawable was made from, so drawables are
        // compared by resource rather than by pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent started() {
        // Each call takes the next queued started intent, so two reads return two different
        // starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsWelcomeMetersMusclesBadgeTabsAndMenu() {
        TextView welcome = (TextView) status.findViewById(R.id.welcome_lbl);
        assertEquals("Welcome Anna!", welcome.getText().toString());
        assertEquals(View.VISIBLE, welcome.getVisibility());
        // Today's cardio workout fills both meters at the 100 step, and the red layer is fully
        // opaque.
        assertEquals(R.drawable.blue_step_100, drawable(status, R.id.cardio_background));
        assertEquals(R.drawable.red_step_100, drawable(status, R.id.cardio_red));
        assertEquals(1f, status.findViewById(R.id.cardio_red).getAlpha(), 0);
        // One qualifying session this week gives badge level 1.
        assertEquals(R.drawable.workout_freq_1, drawable(status, R.id.frequency_badge));
        assertEquals(R.drawable.kvinna_front, drawable(status, R.id.front));
        // The base figure and the strained muscles over it.
        assertEquals(2, ((ViewGroup) status.findViewById(R.id.front_container)).getChildCount());

        // The status tab starts checked, and tapping the exercise tab starts ExerciseActivity.
        assertTrue(((RadioButton) status.findViewById(R.id.option_status)).isChecked());
        status.findViewById(R.id.option_exercise).performClick();
        assertEquals(ExerciseActivity.class.getName(), started().getComponent().getClassName());

        ListView menu = (ListView) status.findViewById(R.id.left_menu_list);
        // The side menu stays hidden until the home action toggles it.
        assertEquals(View.GONE, menu.getVisibility());
        status.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Help", menu.getAdapter().getItem(0));
        // The menu has three entries, used by index in the tests below: 0 is help, 1 is
        // instructions and 2 is log out.
        assertEquals(3, menu.getAdapter().getCount());
    }

    @Test
    public void helpOpensPageAndInstructionOpensSlides() {
        status.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        // The help action and menu entry 0 both start an intent whose data string is HELP_URL.
        assertEquals(ApiUrls.HELP_URL, started().getDataString());
        ListView menu = (ListView) status.findViewById(R.id.left_menu_list);
        shadowOf(menu).performItemClick(0);
        assertEquals(ApiUrls.HELP_URL, started().getDataString());
        shadowOf(menu).performItemClick(1);
        Intent slides = started();
        assertEquals(InstructionActivity.class.getName(), slides.getComponent().getClassName());
        // Opened from the menu, the slides get FIRST_INIT_PARAM false, so closing them does not
        // lead to login.
        assertFalse(slides.getBooleanExtra(InstructionActivity.FIRST_INIT_PARAM, false));
    }

    @Test
    public void shareSendsMeterPhoto() {
        status.findViewById(R.id.share_btn).performClick();
        Screens.idle();
        // Sharing first asks for confirmation in an AlertDialog titled with share_title_name.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(status.getString(R.string.share_title_name), shadowOf(dialog).getTitle().toString());
        // Accepting the dialog starts the upload, and idling lets it finish before the toast is
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Success is shown only through the toast text, which must match the upload-success
        // string.
        assertEquals(status.getString(R.string.facebook_status_upload_message_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutClearsStoredLoginAndShowsLogin() {
        // Menu entry 2 logs out. The screen finishes, login opens and the workout session list is
        // emptied.
        shadowOf((ListView) status.findViewById(R.id.left_menu_list)).performItemClick(2);
        assertTrue(status.isFinishing());
        assertTrue(Screens.next() instanceof LoginActivity);
        Injector injector = RoboGuice.getInjector(status);
        assertTrue(injector.getInstance(WorkoutSessionModel.class).getSessions().isEmpty());
        // What is stored is read again as at start.
        injector.getInstance(InitApplicationCommand.class).execute(status);
        UserModel user = injector.getInstance(UserModel.class);
        assertNull(user.getUser());
        assertNull(user.getAuthenticationCookie());
    }
}
