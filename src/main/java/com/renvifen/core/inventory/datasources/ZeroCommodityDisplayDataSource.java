package com.renvifen.core.inventory.datasources;

import android.graphics.drawable.Drawable;

import com.renvifen.core.inventory.api.CommodityKey;

/**
 * Default source: no commodity has an icon.
 */
public class ZeroCommodityDisplayDataSource implements CommodityDisplayDataSource {
    @Override
    public Drawable getDrawable(CommodityKey key) {
        return null;
    }
}
