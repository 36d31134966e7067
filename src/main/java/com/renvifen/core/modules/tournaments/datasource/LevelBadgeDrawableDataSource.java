package com.renvifen.core.modules.tournaments.datasource;

import android.graphics.drawable.Drawable;

import org.jetbrains.annotations.Nullable;

/**
 * The badge shown for a player level (zero-based), or null for none.
 */
public interface LevelBadgeDrawableDataSource {
    @Nullable
    Drawable getDrawable(int level);
}
