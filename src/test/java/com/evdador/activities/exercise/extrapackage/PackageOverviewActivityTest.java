/*
 * Tests buying a package from its overview screen. Without a test purchase set, the screen closes
 * and nothing changes. With one, the purchase is confirmed, the package's exercises become bought
 * and the server lists them. buy() opens the overview for package 2 as the list would and taps the
 * price; get() reads a set from the server with the app's login cookie. The second half relies on
 * state left by the first, so the order matters.
 */
package com.evdador.activities.exercise.extrapackage;

import android.content.Intent;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.utils.billing.IabHelper;
import com.evdador.utils.billing.Purchase;
import com.evdador.utils.local.SharedPreferencesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackageOverviewActivityTest {

    @Before
    public void setUp() {
        Screens.serve();
    }

    /** Job 17: unpaid closes with nothing bought; a paid purchase is stored, confirmed and bought. */
    @Test
    public void buysPackageOnlyWhenPaid() throws Exception {
        Screens.logIn("anna@example.com", "secret");
        PackageOverviewActivity screen = buy();
        assertTrue(screen.isFinishing());
        ExerciseModel model = RoboGuice.getInjector(screen).getInstance(ExerciseModel.class);
        SharedPreferencesService prefs = new SharedPreferencesService();
        // After the unpaid attempt, no unconfirmed payments are stored, and exercise 12 is absent
        // from the model and from the server.
        assertNull(prefs.loadString(ExerciseModel.UNCONFIRMED_PAYMENTS, screen));
        assertNull(model.getExerciseById(12));
        assertFalse(get(screen, "Exercises").contains("Biceps curl"));

        // From here on, the billing helper reports this purchase as paid.
        IabHelper.setTestPurchase(new Purchase("g2", "{\"productId\":\"g2\"}", "sig"));
        screen = buy();
        assertTrue(screen.isFinishing());
        // The key now exists but holds an empty list, so nothing is left unconfirmed.
        assertEquals("[]", prefs.loadString(ExerciseModel.UNCONFIRMED_PAYMENTS, screen));
        // Exercises 12 through 14 must all be marked bought and carry the package's name and
        // supplier.
        for (int id = 12; id <= 14; id++) {
            Exercise exercise = model.getExerciseById(id);
            assertTrue(exercise.isBought);
            assertEquals("Strong arms", exercise.packageName);
            assertEquals("Evdador Training", exercise.packageSupplier);
        }
        // The package itself now holds its three exercises.
        assertEquals(3, model.getPackageById(2).exercises.size());
        assertTrue(get(screen, "Exercises").contains("Biceps curl"));
    }

    /** Opens package 2's overview as the list does and taps its price. */
    private static PackageOverviewActivity buy() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageOverviewActivity.class)
                .putExtra(PackageOverviewActivity.PACKAGE_ID_EXTRA, 2);
        PackageOverviewActivity screen = Screens.open(PackageOverviewActivity.class, intent);
        screen.findViewById(R.id.price_btn).performClick();
        // Idling lets the purchase flow and any server reply finish before the caller checks
        // isFinishing.
        Screens.idle();
        return screen;
    }

    /** What the stand-in now answers for a set, with the app's stored login cookie. */
    private static String get(PackageOverviewActivity screen, String set) throws Exception {
        return Screens.call("GET", set, null, RoboGuice.getInjector(screen).getInstance(UserModel.class).getAuthenticationCookie());
    }
}
