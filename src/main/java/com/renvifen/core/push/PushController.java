package com.renvifen.core.push;

import android.content.Context;

import com.android.volley.Request;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.annotations.Expose;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.util.Preferences;

import java.io.IOException;

import timber.log.Timber;

/** Registers the device for pushes and gives its push token to the game server. */
public class PushController {
    private static boolean started;

    private static class DeviceRegisterRequest extends APIRequest {
        @Expose
        final String pushToken;

        DeviceRegisterRequest(String pushToken) {
            super(Request.Method.POST, "v3/devices");
            this.pushToken = pushToken;
        }
    }

    /** Registers once per process, when there is a user to send pushes to. */
    public static synchronized void start() {
        if (started || !Preferences.haveCredentials()) {
            return;
        }
        started = true;
        final Context context = Application.getContext();
        // Registration blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
                    APIAsyncClient.run(new DeviceRegisterRequest(token), DefaultHttpResponseHandler.INSTANCE);
                } catch (IOException e) {
                    Timber.w(e, "Push registration failed");
                }
            }
        }).start();
    }
}
