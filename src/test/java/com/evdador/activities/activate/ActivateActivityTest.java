/*
 * Drives the agreement flow against a freshly seeded server. A user who hasn't accepted lands on
 * the agreement screen after log-in. Accepting leads to the status screen and stores the flag, and
 * the server keeps it, so the next log-in skips the agreement.
 */
package com.evdador.activities.activate;

import android.app.Activity;
import android.content.Context;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.activities.status.StatusActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {

    @Before
    public void setUp() {
        // The server restarts from its seed before each test, so the account starts out not
        // accepted on every run.
        Screens.serve();
    }

    @Test
    public void acceptingStoresUserAndOpensStatus() {
        Activity activate = Screens.logIn("bo@example.com", "secret");
        activate.findViewById(R.id.accept_btn).performClick();
        assertTrue(Screens.follow(activate) instanceof StatusActivity);
        // The stored user JSON is read straight from the preferences file SharedPreferencesService
        // uses, under userSaveKey.
        assertTrue(activate.getSharedPreferences("EvdadorPreferences", Context.MODE_PRIVATE)
                .getString("userSaveKey", "").contains("\"HasAcceptedAgreement\":true"));
        // The stand-in keeps it: the next log-in skips the agreement.
        assertTrue(Screens.logIn("bo@example.com", "secret") instanceof StatusActivity);
    }
}
