/*
 * The world as the server returns it: maps, each with a status and an unlock rule, and the level
 * list that is searched by id when a level is started.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The single-player world: its maps and levels.
 */
public class SinglePlayerWorldConfig {
    public static class WorldMap {
        @Expose private int id;
        @Expose private String name;
        @Expose private MapStatus status;
        @Expose private MapUnlockRequirementType unlockRequirementType;
    }

    @Expose private List<WorldMap> maps;
    @Expose private List<Level> levels;

    public List<Level> getLevels() {
        return levels;
    }
}
