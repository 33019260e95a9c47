/*
 * Follows where StartActivity sends the user in three cases: a first run, a stored login, and a
 * login the backend no longer knows. start() launches the screen, requires it to finish at once,
 * idles, and returns the intent it started. Stored state persists between start() calls within a
 * test, so the first-run flag and the stored cookie carry over to the next launch.
 */
package com.evdador.activities.setup;

import android.app.Activity;
import android.content.Intent;

import com.evdador.Screens;
import com.evdador.activities.activate.ActivateActivity;
import com.evdador.activities.authentication.LoginActivity;
import com.evdador.activities.instruction.InstructionActivity;
import com.evdador.activities.status.StatusActivity;
import com.evdador.model.ExerciseModel;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        Screens.serve();
    }

    /** The launcher's next screen; the launcher itself closes. */
    private static Intent start() {
        Activity start = Screens.open(StartActivity.class);
        assertTrue(start.isFinishing());
        // Idling before the started intent is read lets any asynchronous work finish first.
        Screens.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The launched screen's class name, compared against Class.getName().
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsInstructionsThenLogin() {
        Intent first = start();
        assertEquals(InstructionActivity.class.getName(), screen(first));
        // Launched from here, the slides get FIRST_INIT_PARAM true, so leaving them opens login.
        assertTrue(first.getBooleanExtra(InstructionActivity.FIRST_INIT_PARAM, false));
        // The flag is stored: the second start goes to login.
        assertEquals(LoginActivity.class.getName(), screen(start()));
    }

    @Test
    public void storedLoginRoutesByAgreementAndDataLoad() {
        // Uses up the first-run launch so that later starts take the stored-login path.
        start();
        Screens.logIn("bo@example.com", "secret");
        // This user is sent to the agreement, ActivateActivity, instead of the status screen.
        assertEquals(ActivateActivity.class.getName(), screen(start()));

        Screens.logIn("anna@example.com", "secret");
        // A user past the agreement, whose data loads, lands on StatusActivity.
        assertEquals(StatusActivity.class.getName(), screen(start()));

        // The server forgets the login: the silent data load fails and login is shown.
        Screens.serve();
        assertEquals(LoginActivity.class.getName(), screen(start()));
    }

    @Test
    public void dataLoadFillsModels() {
        // Bo lands on the agreement with a cookie and no data loaded.
        Activity activate = Screens.logIn("bo@example.com", "secret");
        ExerciseModel model = RoboGuice.getInjector(activate).getInstance(ExerciseModel.class);
        // A one-element array lets the anonymous listener write the result code, since a captured
        // local must be effectively final.
        final String[] code = new String[1];
        RoboGuice.getInjector(activate).getInstance(LoadDataCommand.class).execute(activate,
                new OnSimpleCompleteListener() {
                    public void onComplete(SimpleCompleteResult result) {
                        code[0] = result.getResultCode();
                    }

                    public void onError(String resultCode, Exception ex) {
                        // The error code is stored too, so a failure shows up as a mismatch with
                        // DATA_LOAD_COMPLETE.
                        code[0] = resultCode;
                    }
                });
        Screens.idle();
        assertEquals(LoadDataCommand.DATA_LOAD_COMPLETE, code[0]);
        assertEquals(9, model.getExercises().size());
        assertEquals(6, model.getMuscleGroups().size());
        assertEquals(2, model.getPackages().size());
        assertEquals(2, model.getPackageById(1).count);
        assertEquals("Beginner", model.getLevelById(1).title);
        // The supplier is looked up through the package's supplierId, so suppliers and packages
        // must both be loaded.
        assertEquals("Core Coach AB", model.getSupplierById(model.getPackageById(1).supplierId).title);
    }
}
