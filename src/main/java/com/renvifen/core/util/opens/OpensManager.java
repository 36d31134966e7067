/*
 * Sends a POST to "v3/opens" carrying the stored user id and the app version as exposed fields,
 * and leaves the response to the shared default handler. Each call sends a new request; nothing
 * here collapses repeated opens.
 */
package com.renvifen.core.util.opens;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

/**
 * Tells the server that the app was opened (a new session).
 */
public class OpensManager {

    static class OpenCreateRequest extends APIRequest {
        @Expose
        private final long userId;
        @Expose
        private final String appVersion;

        OpenCreateRequest(long userId, String appVersion) {
            super(Request.Method.POST, "v3/opens");
            this.userId = userId;
            this.appVersion = appVersion;
        }
    }

    /**
     * Records an open. Callers always force it.
     */
    public static void open(boolean force) {
        // The user id is read at call time, so an open sent before login carries whatever
        // Preferences holds at that moment.
        APIAsyncClient.run(new OpenCreateRequest(Preferences.getInstance().getUserId(), Config.VERSION),
                DefaultHttpResponseHandler.INSTANCE);
    }
}
