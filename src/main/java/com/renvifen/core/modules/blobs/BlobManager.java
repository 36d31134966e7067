/*
 * Deletes player data kept on the server under a key, through one shared instance, and reports to
 * a listener when the asynchronous request answers.
 */
package com.renvifen.core.modules.blobs;

import com.android.volley.Request;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.DefaultHttpResponseHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Key/value data kept on the server for the player (e.g. a single-player level's state).
 */
public class BlobManager {
    private static final BlobManager INSTANCE = new BlobManager();

    public interface BlobRequestListener {
        void onSuccess(@Nullable String content);

        void onFailure();
    }

    public static BlobManager getInstance() {
        return INSTANCE;
    }

    /**
     * The key is appended to the path; success passes the reply body, which may be null, and any
     * error reaches onFailure with no detail. listener must not be null.
     */
    public void delete(String key, final BlobRequestListener listener) {
        APIAsyncClient.run(new APIRequest(Request.Method.DELETE, "v3/blobs/" + key) {},
                new DefaultHttpResponseHandler() {
                    @Override
                    public void onSuccess(int httpStatus, @Nullable String content) {
                        listener.onSuccess(content);
                    }

                    @Override
                    public void onError(Throwable error) {
                        listener.onFailure();
                    }
                });
    }
}
