/*
 * Contract the store calls for each commodity; a game implements it to choose the grid and row
 * layouts, quantity and button texts, the button state, how the icon arrives, and what tapping
 * does.
 */
package com.renvifen.core;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

import org.jetbrains.annotations.Nullable;

/**
 * The game's hook for how the store shows each commodity: layouts, texts, icons and actions.
 */
public interface StoreCommodityParser {

    StoreCommodity preProcessCommodity(StoreCommodity commodity);

    int getGridLayout(StoreCommodity commodity);

    int[] getGridLayouts();

    int getRowLayout(StoreCommodity commodity);

    int[] getRowLayouts();

    int getRowVariant(StoreCommodity commodity);

    /**
     * May return null when there is no quantity text to show.
     */
    @Nullable
    TitleSubtitle getQuantityText(StoreCommodity commodity);

    /**
     * @return false when the commodity has no icon
     */
    boolean getDrawable(StoreCommodity commodity, StoreCommodity.CommodityImageListener listener);

    /**
     * Gives the action to run for a commodity that cannot be bought; the fragment and listener are
     * handed over for it to use.
     */
    Runnable getUnpurchaseableAction(StoreCommodity commodity, BaseFragment fragment,
                                     StoreCommodity.CommodityRunnableListener listener);

    String getPurchaseButtonText(StoreCommodity commodity);

    StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity commodity);

    /**
     * Null means the commodity has no preview action.
     */
    @Nullable
    View.OnClickListener getPreviewButtonAction(StoreCommodity commodity, Activity activity);

    /**
     * Lets the game hide a commodity from the store.
     */
    boolean isDisplayable(StoreCommodity commodity);

    CommodityFetcher getDefaultStoreFetcher();
}
