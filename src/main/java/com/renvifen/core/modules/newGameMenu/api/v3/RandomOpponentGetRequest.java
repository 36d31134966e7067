package com.renvifen.core.modules.newGameMenu.api.v3;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Gets an opponent that the server picks.
 */
public class RandomOpponentGetRequest extends APIRequest {
    public RandomOpponentGetRequest() {
        super(Request.Method.GET, "v3/users/random");
    }
}
