package com.renvifen.core.modules.invite.api.v3;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Fetches the invite incentives on offer.
 */
public class IncentiveGetRequest extends APIRequest {
    public IncentiveGetRequest() {
        super(Request.Method.GET, "v3/incentives");
    }
}
