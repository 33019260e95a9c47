/*
 * Hides the action bar title on every screen that extends this base. onPostCreate calls
 * setupActionBar once the activity's own onCreate has finished, and subclasses build on that hook.
 */
package com.evdador.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import roboguice.activity.RoboActionBarActivity;

/**
 * Base of the screens with an action bar. setupActionBar runs once after onCreate, when the
 * content view and the injected views and resources are in place and the support action bar
 * exists; screens override it to add their background and up arrow.
 */
public class CustomActionBarRoboActivity extends RoboActionBarActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after super.onPostCreate, so the layout set in the subclass's onCreate is already
        // in place; an override that skips super leaves the title shown.
        setupActionBar();
    }

    /**
     * Screens show their own titles in their layouts, so the bar shows none.
     */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme gives no action bar, and then nothing is
        // changed.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
