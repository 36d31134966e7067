/*
 * An image view whose setLevel asks the application's level badge data source for that level's
 * drawable and shows it, clearing the image when the source returns null.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.core.Application;

/**
 * Shows the game's badge for a player level.
 */
public class LevelBadgeImageView extends ImageView {

    public LevelBadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        setImageDrawable(Application.getInstance().getLevelBadgeDrawableDataSource().getDrawable(level));
    }
}
