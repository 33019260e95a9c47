/*
 * Entry screen with no layout of its own. It loads the stored state, starts the login check and
 * finishes whichever way the check ends.
 */
package com.evdador.activities.setup;

import android.os.Bundle;

import com.google.inject.Inject;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import roboguice.activity.RoboActivity;

/**
 * The launcher. Loads the stored state, lets ValidateLoginCommand choose the first screen and
 * closes once that screen has been started.
 */
public class StartActivity extends RoboActivity implements OnSimpleCompleteListener {

    @Inject
    private InitApplicationCommand initApplication;
    @Inject
    private ValidateLoginCommand validateLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first, so the login check sees the loaded state.
        initApplication.execute(this);
        validateLogin.execute(this, this);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        finish();
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // The launcher closes on error too; it has no view to show.
        finish();
    }
}
