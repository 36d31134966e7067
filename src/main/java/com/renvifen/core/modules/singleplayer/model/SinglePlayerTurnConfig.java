/*
 * A turn config that adds the level's id and name to a generic turn, so the engine knows which
 * level a new turn belongs to.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;

/**
 * A turn config for a single-player level.
 */
public class SinglePlayerTurnConfig extends GenericTurnConfig {
    @Expose private int levelId;
    @Expose private String levelName;

    public SinglePlayerTurnConfig() {
    }

    public SinglePlayerTurnConfig(Level level) {
        levelId = level.getId();
        levelName = level.getName();
    }
}
