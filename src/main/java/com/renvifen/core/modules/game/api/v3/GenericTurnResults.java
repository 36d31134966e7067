/*
 * Holds the values the game reports back, read through getters after the @Expose fields are
 * filled. GameManager.playTurn copies scores and winningPlayerId from here into the end-turn
 * command.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.achievements.datasource.CoreAchievementsDto;
import com.renvifen.core.util.analytics.BatchedAnalyticsDto;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game reports with an end of turn, interrupt, inventory change, purchase or event.
 */
public class GenericTurnResults {
    /**
     * Starts as an empty array, so a report without scores still gives a non-null array.
     */
    @Expose private int[] scores = new int[0];
    @Expose private BatchedAnalyticsDto analytics;
    @Expose private List<InventoryLineItem> inventoryCollected;
    @Expose private String purchaseCommodity;
    @Expose private ArrayList<AchievementWithProgressDto> coreAchievements;
    /**
     * Stays PLAYING unless the report gives another status.
     */
    @Expose private Enums.DeviceGameStatus deviceGameStatus = Enums.DeviceGameStatus.PLAYING;
    /**
     * Stays 0 when the report names no winner.
     */
    @Expose private long winningPlayerId;

    public int[] getScores() {
        return scores;
    }

    public BatchedAnalyticsDto getAnalytics() {
        return analytics;
    }

    public List<InventoryLineItem> getInventoryCollected() {
        return inventoryCollected;
    }

    public String getPurchaseCommodity() {
        return purchaseCommodity;
    }

    public ArrayList<AchievementWithProgressDto> getCoreAchievements() {
        return coreAchievements;
    }

    /**
     * A CoreAchievementsDto is stored in the ArrayList field, which compiles only because that
     * type is an ArrayList of achievements.
     */
    public void setCoreAchievements(CoreAchievementsDto coreAchievements) {
        this.coreAchievements = coreAchievements;
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        return deviceGameStatus;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }
}
