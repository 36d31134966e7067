/*
 * Takes no parameters, so every instance sends the same GET.
 */
package com.renvifen.core.social.aid.api;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Fetches the aid inbox.
 */
public class AidInboxGetRequest extends APIRequest {
    public AidInboxGetRequest() {
        super(Request.Method.GET, "v3/aid/inbox");
    }
}
