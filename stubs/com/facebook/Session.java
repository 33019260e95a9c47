package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Session (sign-in to Facebook), which cannot be had here. It has
 * no login or permission screen: opening succeeds at once and every permission asked for is
 * granted at once. Each state change is told to the callbacks added by UiLifecycleHelper and to
 * the callback of the last openActiveSession call.
 */
public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private StatusCallback openCallback;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Permissions to ask for on behalf of an activity.
     */
    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Returns the active session, first making a new one when there is none or it is closed.
     */
    static Session activeOrNew() {
        if (activeSession == null || activeSession.state == SessionState.CLOSED) {
            activeSession = new Session();
        }
        return activeSession;
    }

    /**
     * Opens the active session (see activeOrNew) and calls back with OPENED. A session that is
     * already open is only reported with its state. There is no login screen, so allowLoginUI
     * changes nothing.
     */
    public static void openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // Returns nothing, unlike the SDK's openActiveSession, which returns the session.
        Session session = activeOrNew();
        session.openCallback = callback;
        if (session.isOpened()) {
            callback.call(session, session.state, null);
        } else {
            session.setState(SessionState.OPENED);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public SessionState getState() {
        return state;
    }

    /**
     * A copy of the granted permissions.
     */
    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /**
     * Grants the requested permissions and reports OPENED_TOKEN_UPDATED.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // No state check: even a closed or never opened session is moved to OPENED_TOKEN_UPDATED,
        // whereas the SDK refuses new permissions for a session that is not open.
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * No login or permission screen is ever started, so no result is the session's: returns false.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Closes the session and forgets its permissions; the next openActiveSession makes a new one.
     */
    public void closeAndClearTokenInformation() {
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        state = newState;
        // Callbacks run at once on the calling thread, where the SDK posts state changes to them
        // through a handler.
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, null);
        }
        if (openCallback != null) {
            openCallback.call(this, state, null);
        }
    }
}
