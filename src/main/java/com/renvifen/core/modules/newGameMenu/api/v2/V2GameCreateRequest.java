/*
 * Asks the server to create a v2 game with a POST to v2/games; the setters fill in the opponent
 * and whether a duplicate game is allowed before the request is sent.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/**
 * Creates a v2 game against an opponent.
 */
public class V2GameCreateRequest extends APIRequest {
    @Expose private boolean allowDuplicate;
    @Expose private long opponentUserId;

    public V2GameCreateRequest() {
        super(Request.Method.POST, "v2/games");
    }

    public void setAllowDuplicate(boolean allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    public void setOpponentUserId(long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }
}
