package com.renvifen.core.inventory.api;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Loads the player's inventory; answered with an InventoryGetResponse.
 */
public class InventoryGetRequest extends APIRequest {
    public InventoryGetRequest() {
        super(Request.Method.GET, "v3/inventory");
    }
}
