package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper, which ties the active Session to an
 * activity's life cycle. onCreate makes sure an active session exists and has the callback told of
 * its state changes until onDestroy.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.activeOrNew().addCallback(callback);
    }

    /**
     * Nothing to do: the stand-in has no login screen and keeps nothing across instances.
     */
    public void onResume() {
    }

    /**
     * Nothing to do, as onResume.
     */
    public void onPause() {
    }

    /**
     * Nothing to do: no login or permission screen is ever started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Nothing to do, as onResume.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }
}
