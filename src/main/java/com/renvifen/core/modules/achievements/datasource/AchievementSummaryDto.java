package com.renvifen.core.modules.achievements.datasource;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Config of COMMAND_UNITY_ACHIEVEMENT_SUMMARY: a JSON array of achievements.
 */
public class AchievementSummaryDto extends ArrayList<AchievementWithProgressDto> {
    public AchievementSummaryDto(Collection<? extends AchievementWithProgressDto> achievements) {
        super(achievements);
    }
}
