/*
 * Converts commodity-key and quantity pairs into icon and quantity pairs for the base list view,
 * looking up each icon through the application's display source.
 */
package com.renvifen.core.inventory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;

import com.renvifen.core.Application;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.datasources.CommodityDisplayDataSource;
import com.renvifen.core.widgets.ItemQuantityPairListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows commodities with their quantities, each by the icon that the game's display source gives.
 */
public class StoreCommodityQuantityPairListView extends ItemQuantityPairListView {
    public StoreCommodityQuantityPairListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setCommodityKeyQuantityPairList(List<Pair<CommodityKey, Integer>> pairs) {
        // The source is read once per call rather than stored in the view.
        CommodityDisplayDataSource source = Application.getInstance().getCommodityDisplayDataSource();
        List<Pair<Drawable, Integer>> items = new ArrayList<Pair<Drawable, Integer>>();
        for (Pair<CommodityKey, Integer> pair : pairs) {
            // Order and quantities are kept. A key with no icon gives a null drawable, as
            // ZeroCommodityDisplayDataSource does for every key.
            items.add(new Pair<Drawable, Integer>(source.getDrawable(pair.first), pair.second));
        }
        setItemQuantityPairList(items);
    }
}
