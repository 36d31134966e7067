/*
 * Stand-in for the Facebook SDK 3.x graph Request (the service is not reachable here): every
 * request completes on the main thread with an error response.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
    private final Bundle parameters = new Bundle();
    private final Callback callback;
    private final GraphUserCallback userCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(com.facebook.model.GraphUser user, Response response);
    }

    /**
     * The session, graph path, parameters and method are ignored here, and getParameters gives an
     * empty bundle, while the SDK sends them with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this(callback, null);
    }

    private Request(Callback callback, GraphUserCallback userCallback) {
        this.callback = callback;
        this.userCallback = userCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(null, callback);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(callback, null);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * Nothing is sent: every callback gets an error response here, and the user callback a null
     * user.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new Response());
                } else {
                    userCallback.onCompleted(null, new Response());
                }
            }
        });
    }
}
