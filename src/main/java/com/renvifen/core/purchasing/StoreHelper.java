/*
 * Keeps one shared, time-limited cache of store commodities loaded from the product list API and
 * answers lookups against it. Within this class only getItems fills the cache. On a reload it
 * flattens the response's price categories into the one static list, stamps each item's SKU and
 * price category, resets cacheDate and posts a StoreOnSaleEvent. The sale checks and the key and
 * SKU lookups read that list as it stands, so they find nothing until a load has succeeded. The
 * same list instance is cleared and refilled on every reload and is handed to listeners and
 * getCommodities callers, so anyone holding it sees it change.
 */
package com.renvifen.core.purchasing;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.home.gamelist.StoreOnSaleEvent;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.ProductListGetRequest;
import com.renvifen.core.purchasing.api.v3.ProductListGetResponse;
import com.renvifen.core.skins.SkinManager;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class StoreHelper {

    /**
     * Shared cache filled by getItems; within this class it is never reassigned, only cleared and
     * refilled in place.
     */
    private static List<StoreCommodity> commodityList = new ArrayList<StoreCommodity>();
    /**
     * Time of the last successful load; null until then, which makes getItems fetch.
     */
    private static Date cacheDate;
    /**
     * Cache lifetime in milliseconds: 1000 * 60 * 2 = 120000, two minutes.
     */
    private static final long expiryAge = 1000 * 60 * 2;
    /**
     * Passed with subheader to StoreListener.onStoreSettings when getItems serves from cache under
     * API version 2 and both are non-null.
     */
    private static String header;
    private static String subheader;
    /**
     * JSON for a placeholder default-theme commodity whose commodity key comes from
     * SkinManager.DEFAULT_KEY; addDummyCommodities parses it into a StoreCommodity that goes at
     * the front of the cache when skins are enabled.
     */
    public static String defaultSkin = "{\n" +
            "    \"Credits\": [\n" +
            "        {\n" +
            "            \"ItemType\": 0,\n" +
            "            \"SubscriptionLengthDays\": null,\n" +
            "            \"MappedValue\": 6,\n" +
            "            \"MappedType\": \"Themes\",\n" +
            "            \"CommodityId\": -10000,\n" +
            "            \"CommodityKey\": \"" + SkinManager.DEFAULT_KEY.getKey() + "\",\n" +
            "            \"CategoryKey\": \"Themes\",\n" +
            "            \"CommodityCategoryId\": 4,\n" +
            "            \"CommodityCategoryName\": \"Themes\",\n" +
            "            \"Name\": \"Default Theme\",\n" +
            "            \"Quantity\": 1,\n" +
            "            \"Metadata\": {\n" +
            "                \"Core_PreviewUrl\": \"http://content.dice.scopelycdn.com.s3.amazonaws.com/blue/<platform>/1/<device>/<resolution>/preview.png\",\n" +
            "                \"Core_ThumbnailUrl\": \"http://content.dice.scopelycdn.com.s3.amazonaws.com/blue/<platform>/1/<device>/<resolution>/thumbnail.png\",\n" +
            "                \"Core_ContentUrl\": \"http://content.dice.scopelycdn.com.s3.amazonaws.com/blue/<platform>/1/<device>/<resolution>/content.zip\"\n" +
            "            },\n" +
            "            \"IsConsumable\": false\n" +
            "        }\n" +
            "    ],\n" +
            "    \"MappedValue\": 6,\n" +
            "    \"MappedType\": \"Themes\",\n" +
            "    \"PriceCategoryId\": 10,\n" +
            "    \"CommodityPriceId\": 6222,\n" +
            "    \"CommodityId\": -10000,\n" +
            "    \"CommodityKey\": \"" + SkinManager.DEFAULT_KEY.getKey() + "\",\n" +
            "    \"CategoryKey\": \"Themes\",\n" +
            "    \"CommodityCategoryId\": 4,\n" +
            "    \"CommodityCategoryName\": \"Themes\",\n" +
            "    \"Name\": \"Default Theme\",\n" +
            "    \"Quantity\": 1,\n" +
            "    \"SortOrder\": 0,\n" +
            "    \"DenominationCommodityId\": 1,\n" +
            "    \"DenominationCommodityName\": \"US Dollar\",\n" +
            "    \"DenominationCommodityKey\": \"USD\",\n" +
            "    \"Price\": 1.99,\n" +
            "    \"IAPSku\": \"dice.ultimate.goog.themes.default.skin.dummy\",\n" +
            "    \"Sku\": \"dice.ultimate.goog.themes.default.skin.dummy\",\n" +
            "    \"BannerType\": null,\n" +
            "    \"BannerText\": null,\n" +
            "    \"IsOnSale\": false,\n" +
            "    \"Subtitle\": null,\n" +
            "    \"ItemType\": 0,\n" +
            "    \"SubscriptionLengthDays\": null,\n" +
            "    \"Cap\": null,\n" +
            "    \"RechargeAmount\": null,\n" +
            "    \"RechargeTime\": null,\n" +
            "    \"Metadata\": {\n" +
            "        \"Core_PreviewUrl\": \"http://content.dice.scopelycdn.com.s3.amazonaws.com/default/<platform>/1/<device>/<resolution>/preview.png\",\n" +
            "        \"Core_ThumbnailUrl\": \"http://content.dice.scopelycdn.com.s3.amazonaws.com/default/<platform>/1/<device>/<resolution>/thumbnail.png\",\n" +
            "        \"Core_ContentUrl\": \"http://content.dice.scopelycdn.com.s3.amazonaws.com/default/<platform>/1/<device>/<resolution>/content.zip\"\n" +
            "    },\n" +
            "    \"IsConsumable\": false\n" +
            "}";

    /**
     * Returns whether or not anything in the store is on sale (based on the cached commodities)
     *
     * @return true iff anything is on sale
     */
    public static boolean isAnythingOnSale() {
        // Stops at the first commodity on sale; an empty cache gives false.
        boolean result = false;
        if (commodityList != null) {
            for (StoreCommodity item : commodityList) {
                if (item.isOnSale()) {
                    result = true;
                    break;
                }
            }
        } else {
            // This branch only starts a load with a listener that does nothing, and the call still
            // returns false, so the answer reflects only what was cached when it was made.
            StoreHelper.getItems(new StoreListener() {
                @Override
                public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {

                }
            });
        }
        return result;
    }

    /**
     * Returns whether or not every currency commodity in the store is on sale (based on the cached commodities)
     *
     * @return true iff every currency commodity is on sale
     */
    public static boolean areAllCurrencySkusOnSale() {
        boolean result = false;
        // An empty cache gives false, but a non-empty cache with no commodities of the checked key
        // gives true, since the loop never finds one off sale.
        if (!commodityList.isEmpty()) {
            result = true;
            // API version 2 judges BonusRolls commodities; any other version judges Coins.
            if (Config.API_VERSION == 2) {
                for (StoreCommodity item : getCommoditiesForKey(CommodityKey.BonusRolls)) {
                    if (!item.isOnSale()) {
                        return false;
                    }
                }
            } else {
                for (StoreCommodity item : getCommoditiesForKey(CommodityKey.Coins)) {
                    if (!item.isOnSale()) {
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first cached commodity whose SKU equals sku, or null. Commodities without a SKU
     * are skipped and a null sku never matches. SKUs are copied from IapSku in getItems.
     */
    @Nullable
    public static StoreCommodity getCommodity(String sku) {
        if (commodityList != null) {
            for (StoreCommodity item : commodityList) {
                if (item.getSku() != null && item.getSku().equals(sku)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns a list of the cached {@link StoreCommodity}s which match any of the given keys
     *
     * @param keys the commodity keys to match
     * @return a list of {@link StoreCommodity}s for the given keys
     */
    public static List<StoreCommodity> getCommoditiesForKeys(CommodityKey[] keys) {
        // Results keep the cache's order, and a key repeated in keys adds a matching commodity
        // once per repeat. Every cached commodity needs a non-null commodity key, since equals is
        // called on it.
        List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();
        for (StoreCommodity c : commodityList) {
            for (CommodityKey k: keys) {
                if (c.getCommodityKey().equals(k)) {
                    commodities.add(c);
                }
            }
        }
        return commodities;
    }

    /**
     * Returns a list of the cached {@link StoreCommodity}s which match the given key
     *
     * @param commodityKey the commodity key to match
     * @return a list of {@link StoreCommodity}s for a given {@param commodityKey}
     */
    public static List<StoreCommodity> getCommoditiesForKey(CommodityKey commodityKey) {
        // Wraps the single key in an array so both lookups share one matching loop.
        return getCommoditiesForKeys(new CommodityKey[]{commodityKey});
    }

    /**
     * Serves the cached list to listener while it is under two minutes old, and otherwise reloads
     * it from the product list API. A null listener always forces a reload. For example, with
     * cacheDate 90000 ms ago and a non-null listener, 90000 < 120000, so the listener gets the
     * cached list at once.
     */
    public static void getItems(@Nullable final StoreListener listener) {
        if (commodityList == null || cacheDate == null || new Date().getTime() - cacheDate.getTime() >= expiryAge || listener == null) {
            TypedAsyncHttpResponseHandler<ProductListGetResponse> v3CommoditiesHandler = new TypedAsyncHttpResponseHandler<ProductListGetResponse>(new TypeToken<APIResponse<ProductListGetResponse>>() {
            }) {
                @Override
                public void onSuccess(APIResponse<ProductListGetResponse> content) {
                    // Only a response with data and a price category map replaces the cache.
                    // Otherwise the listener gets a new empty list, and the cache, cacheDate and
                    // event are left alone.
                    if (content != null && content.getData() != null && content.getData().getPriceCategories() != null && content.getData().getPriceCategories().entrySet() != null) {

                        // Cleared in place rather than replaced, so lists returned earlier by
                        // getCommodities or handed to listeners show the new contents.
                        commodityList.clear();

                        // The dummy default theme goes in first, ahead of every server commodity.
                        if (Application.getInstance().getResources().getBoolean(R.bool.skins_enabled)) {
                            addDummyCommodities();
                        }

                        // Each map key is a price category id. Its commodities are appended to the
                        // cache, then each gets that id and its IapSku as its SKU, which
                        // getCommodity matches on. The dummy commodity keeps the Sku from its
                        // JSON.
                        for (Map.Entry<Integer, List<StoreCommodity>> entry : content.getData().getPriceCategories()
                                .entrySet()) {
                            commodityList.addAll(entry.getValue());

                            int priceCategory = entry.getKey();

                            for (StoreCommodity commodity : entry.getValue()) {
                                commodity.setSku(commodity.getIapSku());
                                commodity.setPriceCategory(priceCategory);
                            }
                        }

                        // Set only after the list is rebuilt, so calls within the next two minutes
                        // are served from cache.
                        cacheDate = new Date();
                        if (listener != null) {
                            listener.onCommoditiesLoaded(commodityList);
                        }
                        // Posted on every load that replaced the cache, after the listener runs,
                        // including reloads requested with a null listener.
                        Application.getEventBus().post(new StoreOnSaleEvent());
                    } else {
                        if (listener != null) {
                            listener.onCommoditiesLoaded(new ArrayList<>());
                        }
                    }

                }
            };
            APIAsyncClient.run(new ProductListGetRequest(), v3CommoditiesHandler);
        } else {
            // The listener is non-null here, because a null listener always takes the reload
            // branch.
            if (Config.API_VERSION == 2 && subheader != null && header != null) {
                listener.onStoreSettings(header, subheader);
            }
            listener.onCommoditiesLoaded(commodityList);
        }
    }

    private static void addDummyCommodities() {
        // Parses the JSON afresh on each call, so every reload inserts a new instance.
        StoreCommodity defaultSkin = JsonParser.getDeserializingInstance().fromJson(StoreHelper.defaultSkin, StoreCommodity.class);
        commodityList.add(defaultSkin);
    }

    /**
     * Returns the live cache list itself, not a copy.
     */
    public static List<StoreCommodity> getCommodities() {
        return commodityList;
    }

    /**
     * Finds a commodity with the same key as the given one whose credits are all gifts.
     * @param compareCommodity Commodity whose key is used for the lookup
     * @return The first matching gift-only commodity, or null if there is none
     */
    @Nullable
    public static StoreCommodity getGiftOnlyCommodity(final StoreCommodity compareCommodity) {
        // Candidates come from a CommodityFetcher set up with compareCommodity's key, not straight
        // from the cached list.
        List<StoreCommodity> commodities = new CommodityFetcher()
                .withCommodityKeys(compareCommodity.getCommodityKey()).get();

        for(StoreCommodity commodity : commodities) {
            List<StoreCommodity> credits = commodity.getCredits();
            // Commodities with null or empty credits are skipped, so an empty credit list never
            // counts as all-gift.
            if (credits != null && !credits.isEmpty()) {
                boolean allCreditsGift = true;
                for (StoreCommodity credit : credits) {
                    // Each credit's item type must be non-null, since equals is called on it; the
                    // first non-gift credit ends the check for that commodity.
                    if (!credit.getItemType().equals(Enums.CommodityItemType.GIFT)) {
                        allCreditsGift = false;
                        break;
                    }
                }
                if (allCreditsGift) {
                    return commodity;
                }
            }
        }
        return null;
    }
}
