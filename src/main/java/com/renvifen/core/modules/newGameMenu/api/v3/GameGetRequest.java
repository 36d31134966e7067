/*
 * Issues a GET for v3/games/ followed by the game id, appended as it stands.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Gets one v3 game.
 */
public class GameGetRequest extends APIRequest {
    public GameGetRequest(String gameId) {
        super(Request.Method.GET, "v3/games/" + gameId);
    }
}
