/*
 * Builds a POST to the game's v2 turns path. The @Expose fields make up the serialized request:
 * the version comes from construction, and the flags and the state version are set afterwards.
 */
package com.renvifen.core.modules.game.api.v2;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;

import org.jetbrains.annotations.Nullable;

/**
 * Posts a v2 dice turn, or a resign or decline with no state.
 */
public class TurnCreateRequest extends APIRequest {
    /**
     * The game's version when the request was made, copied from the DiceGame.
     */
    @Expose private long version;
    @Expose private DiceState state;
    @Expose private boolean resigned;
    @Expose private boolean declined;
    /**
     * Stays 0 unless setStateVersion is called; resigned and declined also stay false unless they
     * are set.
     */
    @Expose private long stateVersion;

    /**
     * state may be null for a request that only resigns or declines.
     */
    public TurnCreateRequest(DiceGame game, @Nullable DiceState state) {
        super(Request.Method.POST, "v2/games/" + game.getGameId() + "/turns");
        this.version = game.getVersion();
        this.state = state;
    }

    public void setResigned(boolean resigned) {
        this.resigned = resigned;
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }
}
