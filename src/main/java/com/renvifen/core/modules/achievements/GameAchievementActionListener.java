/*
 * Lets a game take over a tap on an achievement; AchievementsFragment asks isHandledByGame first
 * and calls doAchievementAction only on true.
 */
package com.renvifen.core.modules.achievements;

import android.app.Activity;

import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;

import org.jetbrains.annotations.NotNull;

/**
 * A game's own handling of an achievement's action.
 */
public interface GameAchievementActionListener {
    void doAchievementAction(@NotNull Activity activity, AchievementWithProgressDto achievement);

    boolean isHandledByGame(AchievementWithProgressDto achievement);
}
