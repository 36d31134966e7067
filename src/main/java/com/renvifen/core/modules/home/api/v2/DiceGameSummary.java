package com.renvifen.core.modules.home.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.api.v3.Game;

/**
 * A v2 (dice) game-list row: the summary fields of a game plus each player's board skin.
 */
public class DiceGameSummary extends Game {
    @Expose
    private CommodityKey player1Skin;
    @Expose
    private CommodityKey player2Skin;

    public CommodityKey getPlayer1Skin() {
        return player1Skin;
    }

    public CommodityKey getPlayer2Skin() {
        return player2Skin;
    }
}
