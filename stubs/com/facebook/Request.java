package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's Request (a call to Facebook's Graph API), here only the photo
 * upload. Nothing leaves the device: the upload succeeds when its session is open.
 */
public class Request {

    private static final String PICTURE = "picture";

    private final Session session;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(Response response);
    }

    private Request(Session session, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    /**
     * A request posting the bitmap as a photo of the session's user; the bitmap is kept in the
     * parameters under "picture".
     */
    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Request request = new Request(session, callback);
        request.parameters.putParcelable(PICTURE, image);
        return request;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Calls back later on the main thread: with a Response without error, or with an error when the
     * session is not open.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean open = session != null && session.isOpened();
                // A null callback throws here when the runnable runs, while the SDK's Request
                // accepts a request without a callback.
                callback.onCompleted(new Response(open ? null
                        : new Response.RequestError(new Exception("The session is not open."))));
            }
        });
    }
}
