package com.renvifen.core.modules.achievements.datasource;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A game's achievement progress, sent with its turn results.
 */
public class CoreAchievementsDto extends ArrayList<AchievementWithProgressDto> {
    public CoreAchievementsDto(Collection<? extends AchievementWithProgressDto> achievements) {
        super(achievements);
    }
}
