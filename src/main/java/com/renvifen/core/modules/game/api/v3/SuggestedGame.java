/*
 * Holds one suggestion's opponent id and picture link from its @Expose fields, read through
 * getters only.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;

/**
 * A suggested opponent to start a game with.
 */
public class SuggestedGame {
    @Expose private long opponentUserId;
    @Expose private String opponentPictureUrlMedium;

    public long getOpponentUserId() {
        return opponentUserId;
    }

    public String getOpponentPictureUrlMedium() {
        return opponentPictureUrlMedium;
    }
}
