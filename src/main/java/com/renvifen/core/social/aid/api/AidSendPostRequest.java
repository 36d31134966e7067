package com.renvifen.core.social.aid.api;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/**
 * Tells the server that aid went out with Facebook request requestId to these friends.
 */
public class AidSendPostRequest extends APIRequest {
    @Expose
    private final String requestId;
    @Expose
    private final String[] recipientFacebookIds;

    public AidSendPostRequest(String requestId, String... recipientFacebookIds) {
        super(Request.Method.POST, "v3/aid/send");
        this.requestId = requestId;
        this.recipientFacebookIds = recipientFacebookIds;
    }
}
