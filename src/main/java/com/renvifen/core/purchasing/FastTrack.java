/*
 * Decides from tunable settings whether to skip the full store and offer a purchase directly.
 * doFastTrack resolves a layout and fetches the commodities for it. It then tags both purchasing
 * managers with that layout's IAP context and either buys the first commodity at once or posts a
 * list dialog to the UI thread. Purchases from both paths go through purchase, which routes by the
 * denomination commodity. The dialog's Params object is shared by the click listener, the cancel
 * listener and the fast-track processor, so keys put by one stay in it for later events.
 */
package com.renvifen.core.purchasing;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.io.StringUtils;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FastTrack {
    /**
     * Enabled when the layout setting matches a known layout id other than UNKNOWN's 0. Any
     * unmatched value, such as 7, maps to UNKNOWN and returns false.
     */
    public static boolean isFastTrackEnabled() {
        int fastTrackLayoutValue = Settings.getMutableInt(R.integer.ab_iap_fast_track_layout);
        FastTrackLayout fastTrackLayout = FastTrackLayout.valueOf(fastTrackLayoutValue);
        return fastTrackLayout != FastTrackLayout.UNKNOWN;
    }

    /**
     * Returns true only when a purchase was started or a dialog was queued. A null layout is
     * filled from settings, and the fast-track index setting picks one package for the single and
     * auto-buy layouts.
     */
    public static boolean doFastTrack(final BaseActivity activity, final GenericPurchasingManager manager, final CyderoPurchasingManager cyderoManager,
                                      final IntentHandler intentHandler, @Nullable FastTrackLayout fastTrackLayout, final Enums.IapContext iapContext) {
        boolean handled = false;

        int fastTrackIndex = Settings.getMutableInt(R.integer.ab_iap_fast_track);
        // A layout passed in by the caller overrides the setting. FastTrackLayout.valueOf(int)
        // never returns null, so from here on the layout is non-null.
        if (fastTrackLayout == null) {
            int fastTrackLayoutValue = Settings.getMutableInt(R.integer.ab_iap_fast_track_layout);
            fastTrackLayout = FastTrackLayout.valueOf(fastTrackLayoutValue);
        }

        List<StoreCommodity> commodities = null;

        if (fastTrackLayout != null) {
            switch (fastTrackLayout) {
                case UI_PRESENTATION_SINGLE:
                case AUTO_BUY:
                    // A non-negative index selects one package from the coins-and-bonus-rolls
                    // list. With index 2 and five packages, subList(2, 3) holds only the third
                    // package. An index past the end leaves commodities null. A negative index
                    // falls through to the SKU-list path below.
                    if (fastTrackIndex >= 0) {
                        List<StoreCommodity> packages = new CommodityFetcher()
                                .withCommodityKeys(CommodityKey.Coins, CommodityKey.BonusRolls)
                                .get();
                        if (fastTrackIndex < packages.size()) {
                            commodities = packages.subList(fastTrackIndex, fastTrackIndex + 1);
                        }
                        break;
                    }
                    // Note no break intentionally
                case UI_PRESENTATION_MINI_STORE:
                case UI_PRESENTATION_MULTIPLE: {
                    // The per-layout SKU lists come from a settings object and are cleaned through
                    // StoreLink before fetching. AUTO_BUY or SINGLE with a negative index also
                    // arrive here and look up the list for their own layout.
                    FastTrackSkus fastTrackSkus = Settings.getMutableObject(R.string.ab_iap_fast_track_skus, FastTrackSkus.class);
                    List<String> skus = fastTrackSkus.get(fastTrackLayout);
                    skus = StoreLink.cleanSkus(skus);
                    CommodityFetcher spec = new CommodityFetcher()
                            .withSkus(skus.toArray(new String[skus.size()]));
                    commodities = spec.get();
                    break;
                }
                // UNKNOWN arrives here, and commodities stays null.
                default:
                    // Handled will remain false
            }
        }

        // An empty or null result leaves handled false, and neither manager's context is touched.
        if (commodities != null && !commodities.isEmpty()) {
            // Copied into a final local so the anonymous Runnable can capture it, because the
            // parameter was reassigned above.
            final FastTrackLayout finalFastTrackLayout = fastTrackLayout;
            // Both managers get this layout's IAP context. In GenericPurchasingManager this is
            // OR-ed into the mask that later feeds purchase analytics and receipt submission.
            manager.setContext(fastTrackLayout.getIapContext());
            cyderoManager.setContext(fastTrackLayout.getIapContext());
            // We have something to show
            switch (fastTrackLayout) {
                case AUTO_BUY:
                    // Auto-buy purchases the first fetched commodity immediately, with no dialog.
                    purchase(manager, cyderoManager, commodities.get(0));
                    handled = true;
                    break;
                case UI_PRESENTATION_SINGLE:
                case UI_PRESENTATION_MULTIPLE:
                case UI_PRESENTATION_MINI_STORE:
                    final List<StoreCommodity> list = commodities;
                    // The dialog is built and shown on the UI thread. handled becomes true as soon
                    // as the Runnable is posted, before the dialog appears.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(activity, manager, cyderoManager, list, intentHandler, finalFastTrackLayout, iapContext);
                        }
                    });

                    handled = true;
                    break;
                default:
                    // Handled will remain false
            }
        }

        return handled;
    }

    private static void showDialog(BaseActivity activity,
                                   final GenericPurchasingManager manager, final CyderoPurchasingManager cyderoManager,
                                   final List<StoreCommodity> commodities, IntentHandler intentHandler,
                                   FastTrackLayout fastTrackLayout, final Enums.IapContext iapContext) {
        // Context and Type name the entry point and layout, and SKUList joins every offered IAP
        // SKU with commas. The same object is filled in further by the listeners and by the
        // processor below.
        final Params params = new Params()
                .put("Context", iapContext.name())
                .put("Type", fastTrackLayout.name())
                .put("SKUList", StringUtils.join(FP.map(new Function<StoreCommodity, String>() {
                    @Override
                    @NotNull
                    public String evaluate(@NotNull StoreCommodity commodity) {
                        return commodity.getIapSku();
                    }
                }, commodities), ","));
        ListBodyDialogBuilder<StoreCommodity> dialogBuilder = new ListBodyDialogBuilder<StoreCommodity>(activity)
                .withList(commodities)
                .withProvider(new RowView.RowViewProvider())
                .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity object) {
                        // Adds the action, the clicked SKU and its position to the shared params,
                        // logs them, then buys that item through the same denomination routing as
                        // auto-buy.
                        params.put("Action", "purchase")
                                .put("SKU", object.getIapSku())
                                .put("SKUPosition", position);
                        fireAnalyticsEvent(params);
                        FastTrack.purchase(manager, cyderoManager, object);
                    }
                });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Logs the same params object with Action set to cancel, so any keys put into it
                // earlier are still present.
                params.put("Action", "cancel");
                fireAnalyticsEvent(params);
            }
        });

        // Runs before show, so the processor gets the builder and the shared params before the
        // dialog is displayed.
        Application.getInstance().getFastTrackProcessor().process(dialogBuilder, intentHandler, fastTrackLayout, manager, iapContext, params);
        dialogBuilder.show();
    }

    /**
     * Dollar-priced items go through the platform store manager. Everything priced in another
     * commodity goes through the Cydero manager.
     */
    private static void purchase(GenericPurchasingManager manager, CyderoPurchasingManager cyderoPurchasingManager, StoreCommodity object) {
        if (object.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
            manager.purchase(object);
        } else {
            cyderoPurchasingManager.purchase(object);
        }
    }

    /**
     * Every fast-track dialog event is logged under the single FastTrack event name; the Action
     * key tells them apart.
     */
    public static void fireAnalyticsEvent(Params params) {
        Application.getAnalytics().log(Analytics.FastTrack, params);
    }

    /**
     * Maps numeric layout ids from settings to fast-track behaviours, and each behaviour to the
     * IAP context it puts on the managers. MULTIPLE and MINI_STORE share FAST_TRACK_OPTION_5.
     */
    public enum FastTrackLayout {
        UNKNOWN(0, Enums.IapContext.NONE),
        AUTO_BUY(3, Enums.IapContext.FAST_TRACK_OPTION_3),
        UI_PRESENTATION_SINGLE(4, Enums.IapContext.FAST_TRACK_OPTION_4),
        UI_PRESENTATION_MULTIPLE(5, Enums.IapContext.FAST_TRACK_OPTION_5),
        UI_PRESENTATION_MINI_STORE(55, Enums.IapContext.FAST_TRACK_OPTION_5);

        private int layoutId;
        private Enums.IapContext iapContext;

        FastTrackLayout(int value, Enums.IapContext iapContext) {
            this.layoutId = value;
            this.iapContext = iapContext;
        }

        /**
         * A linear search by layout id that returns UNKNOWN for any unmatched value. For example,
         * 55 gives UI_PRESENTATION_MINI_STORE and 6 gives UNKNOWN. It overloads Enum's built-in
         * valueOf(String) rather than replacing it.
         */
        public static FastTrackLayout valueOf(int value) {
            FastTrackLayout result = UNKNOWN;
            for (FastTrackLayout element : values()) {
                if (element.getLayoutId() == value) {
                    result = element;
                    break;
                }
            }

            return result;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public Enums.IapContext getIapContext() {
            return iapContext;
        }
    }
}
