package com.renvifen.core.social.aid.api;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Fetches the friends the player may ask for aid.
 */
public class AidInboxSuggestionsGetRequest extends APIRequest {
    public AidInboxSuggestionsGetRequest() {
        super(Request.Method.GET, "v3/aid/suggestions");
    }
}
