/*
 * Posts the Facebook request ids whose aid is accepted; the varargs go out as one JSON array, so a
 * single call can accept several requests.
 */
package com.renvifen.core.social.aid.api;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/**
 * Accepts the aid sent with these Facebook requests.
 */
public class AidAcceptPostRequest extends APIRequest {
    @Expose
    private final String[] facebookRequestIds;

    public AidAcceptPostRequest(String... facebookRequestIds) {
        super(Request.Method.POST, "v3/aid/accept");
        this.facebookRequestIds = facebookRequestIds;
    }
}
