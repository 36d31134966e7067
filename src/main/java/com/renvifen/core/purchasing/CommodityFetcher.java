/*
 * Builds a filter over store commodities through chained with… calls, then applies it either to
 * the commodities StoreHelper has loaded so far (get, getSingle) or to a fresh load handed to a
 * listener (fetch). Filters left unset are null and match everything; a set filter requires the
 * commodity's value to be in its list, and every set filter must hold at once. The settings stay
 * on the instance, so one fetcher can serve several calls.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.Application;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Picks store commodities by key, category, denomination, SKU and displayability. A commodity
 * matches when it matches every filter that is set, each by any of its values.
 */
public class CommodityFetcher {
    /**
     * null means the filter is off; any list, even an empty one, means it is on.
     */
    private List<CommodityKey> keys;
    private List<CommodityCategoryKey> categories;
    private List<CommodityKey> denominations;
    private List<String> skus;
    private boolean displayable;
    private StoreListener listener;

    public CommodityFetcher withCommodityKeys(CommodityKey... keys) {
        // Calling with no arguments stores an empty list, which matches no commodity at all; a
        // second call replaces the list rather than adding to it.
        this.keys = Arrays.asList(keys);
        return this;
    }

    public CommodityFetcher withCommodityCategoryKeys(CommodityCategoryKey... categories) {
        this.categories = Arrays.asList(categories);
        return this;
    }

    public CommodityFetcher withDenominations(CommodityKey... denominations) {
        this.denominations = Arrays.asList(denominations);
        return this;
    }

    public CommodityFetcher withSkus(String... skus) {
        this.skus = Arrays.asList(skus);
        return this;
    }

    /**
     * Once set, the displayable filter cannot be turned off on this instance.
     */
    public CommodityFetcher withDisplayable() {
        displayable = true;
        return this;
    }

    /**
     * Must be set before fetch, which calls the listener without a null check.
     */
    public CommodityFetcher withListener(StoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The matches among the commodities loaded so far, in a new list.
     */
    public List<StoreCommodity> get() {
        return filter(StoreHelper.getCommodities());
    }

    @Nullable
    public StoreCommodity getSingle() {
        // The first match in the order StoreHelper lists the commodities, or null when nothing
        // matches.
        List<StoreCommodity> result = get();
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Loads the store (or takes its fresh cache) and hands the matches to the listener.
     */
    public void fetch() {
        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
                // Only the commodity list is filtered; the store settings pass through to the
                // listener unchanged.
                listener.onCommoditiesLoaded(filter(commodityList));
            }

            @Override
            public void onStoreSettings(String header, String subheader) {
                listener.onStoreSettings(header, subheader);
            }
        });
    }

    private List<StoreCommodity> filter(List<StoreCommodity> commodities) {
        List<StoreCommodity> result = new ArrayList<StoreCommodity>();
        for (StoreCommodity c : commodities) {
            // Membership uses the lists' equals-based contains. The displayability check through
            // the application's parser runs only after all list filters pass, since && stops at
            // the first false. E.g. keys [A] with nothing else set matches every commodity keyed
            // A, whatever its SKU.
            if ((keys == null || keys.contains(c.getCommodityKey()))
                    && (categories == null || categories.contains(c.getCategoryKey()))
                    && (denominations == null || denominations.contains(c.getDenominationCommodityKey()))
                    && (skus == null || skus.contains(c.getIapSku()))
                    && (!displayable || Application.getInstance().getStoreCommodityParser().isDisplayable(c))) {
                result.add(c);
            }
        }
        return result;
    }
}
