package com.renvifen.core.social.aid.api;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/**
 * Records that the player asked these friends for aid with Facebook request requestId.
 */
public class AidRequestPostRequest extends APIRequest {
    @Expose
    private final String requestId;
    @Expose
    private final String[] facebookIds;

    public AidRequestPostRequest(String requestId, String... facebookIds) {
        super(Request.Method.POST, "v3/aid/request");
        this.requestId = requestId;
        this.facebookIds = facebookIds;
    }
}
