package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;

/**
 * Data of a game get or turn create answer.
 */
public class GameGetResponse {
    @Expose private Game game;

    public Game getGame() {
        return game;
    }
}
