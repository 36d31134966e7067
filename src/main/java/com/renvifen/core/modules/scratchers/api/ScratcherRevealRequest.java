package com.renvifen.core.modules.scratchers.api;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Reveals a scratcher: the server turns it into its prize, credits that, and answers it as an
 * InventoryLineItem (commodity key and quantity).
 */
public class ScratcherRevealRequest extends APIRequest {
    public ScratcherRevealRequest(int scratcherId) {
        super(Request.Method.POST, "v3/scratchers/" + scratcherId + "/reveal");
    }
}
