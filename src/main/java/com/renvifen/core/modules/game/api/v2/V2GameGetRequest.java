/*
 * Builds a GET for one v2 game, with the id added to the path exactly as it is given.
 */
package com.renvifen.core.modules.game.api.v2;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Gets one v2 game.
 */
public class V2GameGetRequest extends APIRequest {
    public V2GameGetRequest(String gameId) {
        super(Request.Method.GET, "v2/games/" + gameId);
    }
}
