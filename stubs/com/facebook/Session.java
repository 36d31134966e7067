/*
 * Stand-in for the Facebook SDK 3.x Session (sign-in service, not linked here): sessions stay
 * closed, and every attempt to open one or to get permissions reports a cancelled login.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {
    private static Session active;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Always null here, as if no token were cached, while the SDK opens a session from a cached
     * token.
     */
    public static Session openActiveSessionFromCache(Context context) {
        return null;
    }

    /**
     * No login UI is shown, whatever allowLoginUI says: the new session becomes active and then
     * reports a cancelled, failed login.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.cancel(callback);
        return session;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static boolean isPublishPermission(String permission) {
        return permission.startsWith("publish") || permission.startsWith("manage");
    }

    public boolean isOpened() {
        return false;
    }

    /**
     * A stored token cannot be checked without the service, so the session stays closed.
     */
    public void open(AccessToken token, StatusCallback callback) {
    }

    public void openForRead(OpenRequest request) {
        cancel(request.callback);
    }

    /**
     * Always false here, while the SDK handles the result of its own login activity.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
    }

    public String getAccessToken() {
        return null;
    }

    public List<String> getPermissions() {
        return null;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        cancel(request.callback);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        cancel(request.callback);
    }

    /**
     * Reports, on the main thread, that the user cancelled the login.
     */
    private void cancel(final StatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException());
            }
        });
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        /**
         * The context and application id are ignored, so this builds a plain session that stays
         * closed.
         */
        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }
    }
}
