/*
 * Gson-read result of the create-game command: an optional startLevelRequest giving the level's id
 * and name. If the JSON lacks it, getStartLevelRequest returns null.
 */
package com.renvifen.core.modules.game;

import com.google.gson.annotations.Expose;

/**
 * Results of COMMAND_CLIENT_CREATE_GAME: the single-player level the game asks to start.
 */
public class CreateGameDto {
    public static class StartLevelRequest {
        @Expose private int levelId;
        @Expose private String levelName;

        public int getLevelId() {
            return levelId;
        }

        public String getLevelName() {
            return levelName;
        }
    }

    @Expose private StartLevelRequest startLevelRequest;

    public StartLevelRequest getStartLevelRequest() {
        return startLevelRequest;
    }
}
