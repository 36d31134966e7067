/*
 * Wraps one achievement so it serializes as an object with an achievement field.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

/**
 * Config of COMMAND_UNITY_ACHIEVEMENT_COMPLETE.
 */
public class AchievementCompleteDto {
    @Expose private AchievementWithProgressDto achievement;

    public AchievementCompleteDto(AchievementWithProgressDto achievement) {
        this.achievement = achievement;
    }
}
