package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.home.api.v3.User;

import org.jetbrains.annotations.Nullable;

/**
 * One leaderboard row. A row without a display rank is a buddy who has not played, offered for
 * an invite; invited is kept locally.
 */
public class LeaderboardEntry {
    @Expose
    private User player;
    @Expose
    private int score;
    @Expose
    private Long displayRank;
    private transient boolean invited;

    public User getPlayer() {
        return player;
    }

    public int getScore() {
        return score;
    }

    @Nullable
    public Long getDisplayRank() {
        return displayRank;
    }

    public long getUserId() {
        return player.getUserId();
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
