/*
 * Drives the login screen through its views under Robolectric, against whatever Screens.serve()
 * sets up before each test. setUp opens a fresh LoginActivity for every test. submit fills both
 * inputs, clicks the login button and lets pending work run with Screens.idle(), so the assertions
 * see the outcome of any request. The tests cover a good login, field validation, a rejected
 * login, and the two buttons that open pages by URL.
 */
package com.evdador.activities.authentication;

import android.content.Intent;
import android.widget.EditText;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.activities.status.StatusActivity;
import com.evdador.model.api.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        Screens.serve();
        login = Screens.open(LoginActivity.class);
    }

    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Without idling, the login reply would not have arrived yet and the screen would still
        // look unfinished.
        Screens.idle();
    }

    @Test
    public void logInOpensStatus() {
        submit("anna@example.com", "secret");
        // A good login closes the login screen, and the next screen started is the status screen.
        assertTrue(login.isFinishing());
        assertTrue(Screens.follow(login) instanceof StatusActivity);
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsError() {
        // An empty password is caught before any request is made, and the error is set on the
        // password field itself.
        submit("anna@example.com", "");
        assertEquals(login.getString(R.string.login_empty_field_error),
                ((EditText) login.findViewById(R.id.password_input)).getError().toString());
        // Nothing was sent: no progress dialog, no answer.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // A wrong but non-empty password is sent and rejected: a toast carries the error, the
        // screen stays open and no other screen is started.
        submit("anna@example.com", "wrong");
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(Screens.next());
    }

    @Test
    public void registerAndForgotPasswordOpenPortalPages() {
        login.findViewById(R.id.register_btn).performClick();
        // These buttons start a view intent rather than one of the app's activities; the shadow
        // application records it so the test can read its data URL.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(ApiUrls.REGISTER_URL, page.getDataString());
        login.findViewById(R.id.forgot_password_btn).performClick();
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApiUrls.FORGOT_PASSWORD_URL, page.getDataString());
    }
}
