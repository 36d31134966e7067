package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

/**
 * The score cutoffs of a tournament's prize tiers, and the player's best score in it.
 */
public class StandingsDto {
    @Expose
    private int playerHighScore;
    @Expose
    private int grandPrizeScore;
    @Expose
    private int placeScore;
    @Expose
    private int honorableMentionScore;

    public int getPlayerHighScore() {
        return playerHighScore;
    }

    public int getGrandPrizeScore() {
        return grandPrizeScore;
    }

    public int getPlaceScore() {
        return placeScore;
    }

    public int getHonorableMentionScore() {
        return honorableMentionScore;
    }
}
