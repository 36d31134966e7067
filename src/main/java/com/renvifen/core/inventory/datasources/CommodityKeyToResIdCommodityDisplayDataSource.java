package com.renvifen.core.inventory.datasources;

import android.graphics.drawable.Drawable;

import com.renvifen.core.Application;
import com.renvifen.core.inventory.api.CommodityKey;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Looks the icon up by the key's string in a map of drawable resource ids; unknown keys have none.
 */
public abstract class CommodityKeyToResIdCommodityDisplayDataSource implements CommodityDisplayDataSource {
    @NotNull
    public abstract Map<String, Integer> getUnderlyingStringIntegerMap();

    @Override
    public Drawable getDrawable(CommodityKey key) {
        Integer resId = getUnderlyingStringIntegerMap().get(key.getKey());
        return resId == null ? null : Application.getContext().getResources().getDrawable(resId);
    }
}
