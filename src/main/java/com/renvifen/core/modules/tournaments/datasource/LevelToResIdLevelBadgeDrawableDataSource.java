/*
 * Turns a level into a badge drawable by looking it up in the map a subclass supplies and loading
 * that resource from the application context.
 */
package com.renvifen.core.modules.tournaments.datasource;

import android.graphics.drawable.Drawable;

import com.renvifen.core.Application;

import java.util.Map;

/**
 * Badges looked up in a map from level to drawable resource.
 */
public abstract class LevelToResIdLevelBadgeDrawableDataSource implements LevelBadgeDrawableDataSource {

    public abstract Map<Integer, Integer> getUnderlyingIntegerIntegerMap();

    @Override
    public Drawable getDrawable(int level) {
        Integer resId = getUnderlyingIntegerIntegerMap().get(level);
        // Levels missing from the map give null.
        return resId == null ? null : Application.getContext().getResources().getDrawable(resId);
    }
}
