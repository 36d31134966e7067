package com.renvifen.core.social.facebook;

import android.app.Activity;

import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.login.LoginFlow;

import timber.log.Timber;

/**
 * Connects the player to Facebook through the Facebook login flow.
 */
public final class FacebookConnectHelper {

    public interface OnConnectListener {
        void onConnect();

        void onCancel();
    }

    private FacebookConnectHelper() {
    }

    /**
     * The listener hears onConnect when the player is signed in to Facebook at the end of the
     * flow, onCancel otherwise.
     */
    public static void connect(Activity activity, final OnConnectListener listener, ConnectContext context) {
        Timber.d("Facebook connect from %s", context);
        LoginFlow.constructFacebookLoginFlow(activity, new LoginFlow.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (FacebookHelper.getInstance().isAuthenticated()) {
                    listener.onConnect();
                } else {
                    listener.onCancel();
                }
            }
        }).forceStart();
    }
}
