/*
 * Test helpers that drive the app under Robolectric. serve restarts DataService and points both
 * the app and the direct calls of request at it. open, next and follow build and chain screens as
 * the app starts them. idle drains the main looper, which finishes requests because AsyncTasks run
 * in line. call and cookie reach the server directly, and texts lists what a screen shows.
 */
package com.evdador;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdador.activities.authentication.LoginActivity;
import com.evdador.dataservice.DataService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a host would: the DataService stand-in on 127.0.0.1 (one per JVM, started
 * before ApiUrls is read), AsyncTasks run in line so that idling the main looper finishes a
 * request, and screens followed as the app starts them.
 */
public final class Screens {

    /**
     * Kept between tests, so serve can stop it and reuse its port.
     */
    private static DataService server;

    private Screens() {
    }

    /**
     * Starts the stand-in afresh from its seed, on the same port each time, and points the app at
     * it. Call first in every test, before any app class runs.
     */
    public static synchronized DataService serve() {
        // Zero is passed to DataService.start on the first call; later calls reuse the previous
        // port.
        int port = 0;
        if (server != null) {
            // Greedy ".*:" removes everything up to the last colon: a base URL ending in ":5000"
            // gives 5000.
            port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
            server.stop();
        }
        try {
            server = DataService.start(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // request reads the same property, so direct calls reach the same server as the app.
        System.setProperty("evdador.server", server.getBaseUrl());
        // An installed app is signed; FacebookUtil logs the signature's hash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.evdador").signatures = new Signature[] {new Signature("00")};
        // AsyncTasks run on the calling thread, so idling the main looper also finishes their
        // background work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    /** Logs in through the login screen as a user would and returns the screen it lands on. */
    public static Activity logIn(String email, String password) {
        // The fields are set through the views and login is clicked, so the screen's own checks
        // and request run.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return follow(login);
    }

    /**
     * A request straight to the stand-in: path under /DataService.svc/, the Cookie header when
     * given. Answers the body, "" when empty.
     */
    public static String call(String method, String path, String body, String cookie) throws IOException {
        // With "\\A" as delimiter, next() returns the whole stream as one token.
        Scanner in = new Scanner(request(method, path, body, cookie).getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    /** Logs in at the stand-in as the login screen does and answers the cookie it sets, "login=...". */
    public static String cookie(String email, String password) throws IOException {
        // Only the part before the first ';' is kept, the same form LoginActivity stores and sends
        // back.
        return request("POST", "Login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .getHeaderField("Set-Cookie").split(";")[0];
    }

    private static HttpURLConnection request(String method, String path, String body, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("evdador.server")
                + "/DataService.svc/" + path).openConnection();
        c.setRequestMethod(method);
        // Without a cookie, the request goes out unauthenticated.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // The caller reads the response through getInputStream or getHeaderField.
        return c;
    }

    /** Runs everything queued on the main thread, requests included. */
    public static void idle() {
        // Idling is repeated, so work queued while idling, such as callbacks that start further
        // requests, also runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create and resume, so onPostCreate
        // hooks such as setupActionBar run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen the app started, opened; null when it started none. */
    public static Activity next() {
        idle();
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent with no component, such as the browser intent from LoginActivity's openPage,
        // ends the chain.
        if (intent == null || intent.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return open(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows started screens until one starts no other. */
    public static Activity follow(Activity from) {
        Activity screen = from;
        // Stops at the first call that finds nothing started; when from started nothing, from
        // itself is returned.
        for (Activity next = next(); next != null; next = next()) {
            screen = next;
        }
        return screen;
    }

    /** The shown texts of a screen, in layout order. */
    public static StringBuilder texts(View view, StringBuilder out) {
        // A hidden view's children are skipped along with it.
        if (view.getVisibility() != View.VISIBLE) return out;
        // EditText and Button extend TextView, so typed input and button labels are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    public static String texts(Activity activity) {
        // Walking from the decor view covers the whole window, not only the content layout.
        return texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
    }
}
