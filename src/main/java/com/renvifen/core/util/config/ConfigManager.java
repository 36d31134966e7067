/*
 * Loads the server's settings map through an asynchronous GET and hands it to Settings.replaceAll,
 * which clears the stored settings before writing the new ones. The singleton keeps the time of
 * the last successful load, and unforced calls within fifteen minutes of it do nothing. A response
 * with null data leaves that time unchanged, so the next call tries again.
 */
package com.renvifen.core.util.config;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;

import java.util.Map;

/**
 * Fetches the server's settings into {@link Settings}, which keeps them across launches.
 */
public class ConfigManager {

    /** An unforced load is skipped within this time of the last successful one. */
    private static final long RELOAD_INTERVAL_MS = 15 * 60 * 1000;

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * Stays zero until the first successful load, so the first unforced call is never held back by
     * the interval.
     */
    private long lastLoaded;

    static class SettingsGetRequest extends APIRequest {
        SettingsGetRequest() {
            super(Request.Method.GET, "v3/settings");
        }
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void load(boolean force) {
        // For example, an unforced call 10 minutes after a load gives 600000 ms, under 900000, and
        // returns. At 16 minutes it gives 960000 ms and the request goes out.
        if (!force && System.currentTimeMillis() - lastLoaded < RELOAD_INTERVAL_MS) {
            return;
        }
        APIAsyncClient.run(new SettingsGetRequest(),
                new TypedAsyncHttpResponseHandler<Map<String, String>>(new TypeToken<APIResponse<Map<String, String>>>() { }) {
                    @Override
                    public void onSuccess(APIResponse<Map<String, String>> response) {
                        if (response.getData() != null) {
                            Settings.replaceAll(response.getData());
                            // Stamped only after the data is stored, so an empty answer does not
                            // delay the next load.
                            lastLoaded = System.currentTimeMillis();
                        }
                    }
                });
    }
}
