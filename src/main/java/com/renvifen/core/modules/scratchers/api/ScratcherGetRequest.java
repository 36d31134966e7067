package com.renvifen.core.modules.scratchers.api;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Gets the player's next scratcher; answered with a Scratcher, or with an error when the player
 * holds none.
 */
public class ScratcherGetRequest extends APIRequest {
    public ScratcherGetRequest() {
        super(Request.Method.GET, "v3/scratchers/next");
    }
}
