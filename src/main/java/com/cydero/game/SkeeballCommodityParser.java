/*
 * Tells the store UI how to show and fetch the game's supply power-ups. SkeeballSupplyItem ties
 * each power-up's commodity key string to its icon, title and subtitle resources through a lookup
 * map built once. getCommodityKeys turns that map into CommodityKey objects, which the Application
 * registers and the default store fetcher requests. The display hooks look up an item by the
 * StoreCommodity's key string. Known items get title, subtitle, quantity text and an icon; unknown
 * keys make getQuantityText return null and getDrawable return false. The other hooks return fixed
 * answers.
 */
package com.cydero.game;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.skeeball.R;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.DefaultCommodityParser;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SkeeballCommodityParser extends DefaultCommodityParser {

    private static final String TAG = SkeeballCommodityParser.class.getCanonicalName();

    /**
     * Lookups all go through a HashMap keyed by the resolved key string. Because of that, the
     * order of getCommodityKeys follows the HashMap and not the declaration order here.
     */
    public enum SkeeballSupplyItem {
        // power-ups:

        TOKENS(R.string.store_item_key_tokens,           R.drawable.store_icon_tokens,
                R.string.store_item_title_text_tokens, R.string.store_item_subtitle_text_tokens),
        STRAIGHT_SHOT(R.string.store_item_key_straight_shot,   R.drawable.power_up_icon_straight_shot,
                R.string.store_item_title_text_straight_shot, R.string.store_item_subtitle_text_straight_shot),
        SWEET_SHOT(R.string.store_item_key_sweet_shot,      R.drawable.power_up_icon_sweet_shot,
                R.string.store_item_title_text_sweet_shot, R.string.store_item_subtitle_text_sweet_shot),
        LANE_CHARGER(R.string.store_item_key_lane_charger,   R.drawable.power_up_icon_lane_charger,
                R.string.store_item_title_text_lane_charger, R.string.store_item_subtitle_text_lane_charger),
        CLUSTER_BALL(R.string.store_item_key_cluster_ball,   R.drawable.power_up_icon_cluster_ball,
                R.string.store_item_title_text_cluster_ball, R.string.store_item_subtitle_text_cluster_ball),
        TRIPLE_BALL(R.string.store_item_key_triple_ball,    R.drawable.power_up_icon_triple_ball,
                R.string.store_item_title_text_triple_ball, R.string.store_item_subtitle_text_triple_ball),
        SLOW_TIME(R.string.store_item_key_slow_time,      R.drawable.power_up_icon_slow_time,
                R.string.store_item_title_text_slow_time, R.string.store_item_subtitle_text_slow_time),
        MULTI_BALL(R.string.store_item_key_multi_ball,     R.drawable.power_up_icon_multi_ball,
                R.string.store_item_title_text_multi_ball, R.string.store_item_subtitle_text_multi_ball)
        ;

        /**
         * Only resource ids are stored; the strings are resolved each time they are asked for.
         */
        private int keyStringResId;
        private int iconDrawableResId;
        private int titleStringResId;
        private int subtitleStringResId;
        SkeeballSupplyItem(int keyStringResId, int iconDrawableResId, int titleStringResId, int subtitleStringResId) {
            this.keyStringResId = keyStringResId;
            this.iconDrawableResId = iconDrawableResId;
            this.titleStringResId = titleStringResId;
            this.subtitleStringResId = subtitleStringResId;
        }

        public int getIconDrawableResId() {
            return iconDrawableResId;
        }
        public String getTitleString() {
            // Upper-cased with the default locale at call time, so a title resource of abc yields
            // ABC.
            return getString(titleStringResId).toUpperCase();
        }
        public String getSubtitleString() {
            return getString(subtitleStringResId);
        }

        private static Map<String, SkeeballSupplyItem> commodityKeyStringSkeeballSupplyItemMap = null;
        /**
         * Built once under the class lock. The key strings come from resources, so
         * Application.getContext() must return a context by the first call.
         */
        @NotNull
        private static synchronized Map<String, SkeeballSupplyItem> getCommodityKeyStringSkeeballSupplyItemMap() {
            if (commodityKeyStringSkeeballSupplyItemMap == null) {
                commodityKeyStringSkeeballSupplyItemMap = new HashMap<>();
                for (SkeeballSupplyItem skeeballSupplyItem : SkeeballSupplyItem.values()) {
                    String keyString = getString(skeeballSupplyItem.keyStringResId);
                    commodityKeyStringSkeeballSupplyItemMap.put(keyString, skeeballSupplyItem);
                }
            }
            return commodityKeyStringSkeeballSupplyItemMap;
        }

        public static SkeeballSupplyItem forCommodityKeyString(String commodityKeyString) {
            // Returns null for any key string that matches no item, such as a currency or machine
            // key.
            return getCommodityKeyStringSkeeballSupplyItemMap().get(commodityKeyString);
        }

        private static Collection<String> getCommodityKeyStrings() {
            return getCommodityKeyStringSkeeballSupplyItemMap().keySet();
        }

        /**
         * Each call creates new CommodityKey objects from the cached map. Each one holds the key
         * string, 0, and the item's title resource id, not the upper-cased title text.
         */
        public static Collection<CommodityKey> getCommodityKeys() {
            return FP.map(new Function<Map.Entry<String, SkeeballSupplyItem>, CommodityKey>() {
                @NotNull
                @Override
                public CommodityKey evaluate(@NotNull Map.Entry<String, SkeeballSupplyItem> commodityKeyStringSkeeballEntry) {
                    return new CommodityKey(commodityKeyStringSkeeballEntry.getKey(), 0, commodityKeyStringSkeeballEntry.getValue().titleStringResId);
                }
            }, getCommodityKeyStringSkeeballSupplyItemMap().entrySet());
        }
    }

    /**
     * The three layout hooks only delegate to the base parser.
     */
    @Override
    public int getGridLayout(StoreCommodity storeCommodity)  {
        return super.getGridLayout(storeCommodity);
    }

    @Override
    public int getRowLayout(StoreCommodity storeCommodity)  {
        return super.getRowLayout(storeCommodity);
    }

    @Override
    public int getRowVariant(StoreCommodity storeCommodity)  {
        return super.getRowVariant(storeCommodity);
    }

    @Override
    @Nullable
    public TitleSubtitle getQuantityText(StoreCommodity storeCommodity) {
        // A key string with no supply item returns null before any string is formatted.
        String commodityKeyString = storeCommodity.getCommodityKey().getKey();
        SkeeballSupplyItem skeeballSupplyItem = SkeeballSupplyItem.forCommodityKeyString(commodityKeyString);
        if (skeeballSupplyItem == null) return null;

        String titleString = skeeballSupplyItem.getTitleString();
        String subtitleString = skeeballSupplyItem.getSubtitleString();
        int quantity = storeCommodity.getQuantity();
        // store_quantity_text_format is filled with the integer quantity, so a quantity of 5 goes
        // into that pattern as 5.
        String quantityString = Application.getContext().getString(R.string.store_quantity_text_format, quantity);

        // The strings are added in a fixed order, title first and key string last, and that order
        // is what titleSubtitleFromStringCollection receives. Reordering them changes which text
        // goes where.
        List<String> stringList = new ArrayList<>();
        stringList.add(titleString);
        stringList.add(subtitleString);
        stringList.add(quantityString);
        stringList.add(commodityKeyString);
        return TitleSubtitle.titleSubtitleFromStringCollection(stringList);
    }

    @Override
    public boolean getDrawable(StoreCommodity storeCommodity, StoreCommodity.CommodityImageListener commodityImageListener) {
        String commodityKeyString = storeCommodity.getCommodityKey().getKey();
        SkeeballSupplyItem skeeballSupplyItem = SkeeballSupplyItem.forCommodityKeyString(commodityKeyString);
        // For unknown keys it returns false without calling the listener.
        if (skeeballSupplyItem == null) return false;

        int resId = skeeballSupplyItem.getIconDrawableResId();
        // The icon is loaded synchronously from resources and handed to the listener before
        // returning true.
        Drawable drawable = Application.getContext().getResources().getDrawable(resId);
        commodityImageListener.onDrawableLoaded(drawable);
        return true;
    }

    @Override
    @Nullable
    public Runnable getUnpurchaseableAction(StoreCommodity storeCommodity, BaseFragment baseFragment, StoreCommodity.CommodityRunnableListener commodityRunnableListener) {
        return null;
    }

    @Override
    @Nullable
    public String getPurchaseButtonText(StoreCommodity storeCommodity) {
        // The button label is the commodity's own price text.
        return storeCommodity.getPriceText();
    }

    @Override
    @Nullable
    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity storeCommodity) {
        // Every item gets the DEFAULT button state whatever its key or price.
        return StoreCommodityView.PurchaseButtonState.DEFAULT;
    }

    @Override
    @Nullable
    public View.OnClickListener getPreviewButtonAction(StoreCommodity storeCommodity, Activity activity) {
        return null;
    }

    private static String getString(int resId) {
        return Application.getContext().getString(resId);
    }

    @Override
    public boolean isDisplayable(StoreCommodity storeCommodity)
    {
        // Every commodity is shown, including ones this parser has no supply item for.
        return true;
    }

    @Override
    public CommodityFetcher getDefaultStoreFetcher() {
        // The default store request asks for all supply-item keys in Dollar denominations and
        // applies withDisplayable.
        Collection<CommodityKey> commodityKeyCollection = SkeeballSupplyItem.getCommodityKeys();
        return new CommodityFetcher()
                .withDenominations(CommodityKey.Dollar)
                .withCommodityKeys(commodityKeyCollection.toArray(new CommodityKey[]{}))
                .withDisplayable();
    }
}
