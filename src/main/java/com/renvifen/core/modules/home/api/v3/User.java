/*
 * Gson model of a v3 user: id, names, medium and large picture URLs, and level. Every field is
 * @Expose and has only a getter, so its values come only from deserialization.
 */
package com.renvifen.core.modules.home.api.v3;

import com.google.gson.annotations.Expose;

/**
 * A v3 user profile, as listed in a game's users and a leaderboard entry.
 */
public class User {
    @Expose
    private long userId;
    @Expose
    private String name;
    @Expose
    private String displayName;
    @Expose
    private String pictureUrlMedium;
    @Expose
    private String pictureUrlLarge;
    @Expose
    private int level;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public String getPictureUrlLarge() {
        return pictureUrlLarge;
    }

    public int getLevel() {
        return level;
    }
}
