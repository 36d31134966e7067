/*
 * The request body for a POST to v3/games, with its fields marked @Expose for Gson. The
 * constructor sets the opponent and the start context. setPhantom optionally fills the game id and
 * the phantom fields for a game against a phantom, and setAllowDuplicate can turn off the default
 * duplicate allowance.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;

/**
 * Creates a v3 game against a user, or under a given id against a phantom.
 */
public class GameCreateRequest extends APIRequest {
    @Expose private long opponentUserId;
    /**
     * Defaults to true, and only setAllowDuplicate changes it.
     */
    @Expose private boolean allowDuplicate = true;
    @Expose private Enums.StartContext startContext;
    /**
     * These three fields stay null unless setPhantom is called.
     */
    @Expose private String gameId;
    @Expose private PhantomUserType phantomUserType;
    @Expose private String phantomUserId;

    public GameCreateRequest(long opponentUserId, Enums.StartContext startContext) {
        super(Request.Method.POST, "v3/games");
        this.opponentUserId = opponentUserId;
        this.startContext = startContext;
    }

    public void setAllowDuplicate(boolean allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    /**
     * PhantomController calls this with the turn's local game id after passing 0 as the opponent
     * user id to the constructor.
     */
    public void setPhantom(String gameId, PhantomUserType type, String phantomUserId) {
        this.gameId = gameId;
        this.phantomUserType = type;
        this.phantomUserId = phantomUserId;
    }
}
