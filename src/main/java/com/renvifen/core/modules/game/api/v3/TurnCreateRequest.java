/*
 * Builds the POST to v3/games/{gameId}/turns with the commands and version as its body.
 */
package com.renvifen.core.modules.game.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

import java.util.List;

/**
 * Posts a turn's commands with the game version they were made against.
 */
public class TurnCreateRequest extends APIRequest {
    @Expose private List<Command> commands;
    @Expose private long version;
    /**
     * Being transient keeps Gson from writing the id into the body; it already sits in the path
     * and is kept only for getGameId.
     */
    private final transient String gameId;

    public TurnCreateRequest(String gameId, List<Command> commands, long version) {
        super(Request.Method.POST, "v3/games/" + gameId + "/turns");
        this.commands = commands;
        this.version = version;
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
