package com.renvifen.core.inventory.datasources;

import android.graphics.drawable.Drawable;

import com.renvifen.core.inventory.api.CommodityKey;

import org.jetbrains.annotations.Nullable;

/**
 * The game's icons for commodities (prizes, awards).
 */
public interface CommodityDisplayDataSource {
    @Nullable
    Drawable getDrawable(CommodityKey key);
}
