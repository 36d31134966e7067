package com.renvifen.core.modules.tournaments.datasource;

import android.graphics.drawable.Drawable;

/**
 * For games without level badges: no badge for any level.
 */
public class ZeroLevelBadgeDrawableDataSource implements LevelBadgeDrawableDataSource {
    @Override
    public Drawable getDrawable(int level) {
        return null;
    }
}
