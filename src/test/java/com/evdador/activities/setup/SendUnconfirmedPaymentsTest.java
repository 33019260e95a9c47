/*
 * Stores a JSON list of payment records in shared preferences, runs SendUnconfirmedPayments for a
 * logged-in screen, then checks the stored list and which exercises are marked bought. send() is
 * the only path: it saves, executes, idles, and returns every callback code seen so far. The tests
 * show that the list is cleared only after every record is confirmed, and left exactly as stored
 * when any confirmation fails.
 */
package com.evdador.activities.setup;

import android.app.Activity;

import com.evdador.Screens;
import com.evdador.model.ExerciseModel;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.local.SharedPreferencesService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendUnconfirmedPaymentsTest implements OnSimpleCompleteListener {

    /**
     * One payment record holds a signature and a receipt, which is itself JSON text with a
     * productId. G2 differs only in the product id.
     */
    private static final String G1 = "{\"receipt\":\"{\\\"productId\\\":\\\"g1\\\"}\",\"signature\":\"sig\"}";
    private static final String G2 = G1.replace("g1", "g2");
    private final List<String> heard = new ArrayList<>();
    private final SharedPreferencesService prefs = new SharedPreferencesService();
    private Activity screen;
    private ExerciseModel model;

    @Before
    public void setUp() {
        Screens.serve();
        screen = Screens.logIn("anna@example.com", "secret");
        model = RoboGuice.getInjector(screen).getInstance(ExerciseModel.class);
    }

    /** Both stored payments are confirmed; only then is the stored list emptied. */
    @Test
    public void confirmsAllThenClearsStorage() {
        // Two records give a single complete code, and the stored list becomes an empty JSON
        // array.
        assertEquals("[UnconfirmedPaymentSendComplete]", send("[" + G1 + "," + G2 + "]"));
        assertEquals("[]", prefs.loadString(ExerciseModel.UNCONFIRMED_PAYMENTS, screen));
        assertTrue(model.getExerciseById(12).isBought);
        // After confirmation, exercise 12 is marked bought and exercise 14 has its package
        // supplier filled.
        assertEquals("Evdador Training", model.getExerciseById(14).packageSupplier);
    }

    /** The last payment goes first; when the next one fails the stored list is left as it was. */
    @Test
    public void failureMidwayKeepsStoredList() {
        // The first record's product id becomes g9, which the backend rejects. G2, last in the
        // list, is still sent first.
        String stored = "[" + G1.replace("g1", "g9") + "," + G2 + "]";
        assertEquals("[error]", send(stored));
        assertEquals(stored, prefs.loadString(ExerciseModel.UNCONFIRMED_PAYMENTS, screen));
        // Exercise 12 is bought because the g2 record succeeded before the g9 failure. Even so,
        // the stored text is the exact string saved, not a list with g2 removed.
        assertTrue(model.getExerciseById(12).isBought);
    }

    /**
     * Saves the given list, runs the command, idles until it finishes and returns the accumulated
     * codes. A second call in one test would therefore report the first call's codes too.
     */
    private String send(String stored) {
        prefs.savePreference(ExerciseModel.UNCONFIRMED_PAYMENTS, stored, screen);
        RoboGuice.getInjector(screen).getInstance(SendUnconfirmedPayments.class).execute(screen, this);
        Screens.idle();
        return heard.toString();
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        heard.add(result.getResultCode());
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        heard.add("error");
    }
}
