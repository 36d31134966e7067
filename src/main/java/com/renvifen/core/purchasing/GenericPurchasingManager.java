/*
 * Base for store-specific purchasing managers. It picks a concrete manager by store config or
 * commodity denomination, starts and logs purchases, and submits store receipts to the server. A
 * successful receipt response runs analytics, then a local broadcast for each purchased commodity,
 * then inventory and gift updates and one inventory-changed notification, and finally
 * onPurchaseCredited for the subclass. The context field is a bit mask built up by setContext and
 * carried into analytics and receipt requests. Error 15001 with data is treated as an
 * already-credited purchase and is still passed to onPurchaseCredited.
 */
package com.renvifen.core.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;
import com.renvifen.core.purchasing.vendor.amazon.AmazonPurchasingManager;
import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsRecipient;
import com.renvifen.core.util.analytics.Params;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * GenericPurchasingManager - Encapsulates all Android in-app purchasing
 * management methods
 *
 */
public abstract class GenericPurchasingManager {

    private static final String TAG = GenericPurchasingManager.class.getCanonicalName();

    public static final int BILLING_SERVICE_NOT_INITIALIZED = 1001;
    /**
     * Action and extra keys of the local broadcast sent once for each purchased commodity after a
     * receipt is accepted.
     */
    public static final String COMMODITY_PURCHASED = "com.renvifen.core.purchasing.action.commoditypurchased";
    public static final String COMMODITY_KEY = "com.renvifen.core.purchasing.action.commoditykey";
    public static final String COMMODITY_CATEGORY = "com.renvifen.core.purchasing.commoditycategory";

    protected OnInitializedListener onInitializedListener;

    /**
     * Bit mask of IapContext values. It starts at NONE's value and only gains bits, because both
     * setters OR into it.
     */
    private int context = Enums.IapContext.NONE.getValue();

    /**
     * A commodity not priced in Dollar always gets a new Cydero manager, and a dollar-priced one
     * gets the store's default manager. Every call creates a new instance.
     */
    public static GenericPurchasingManager getDefaultPurchasingManagerForCommodity(@NotNull StoreCommodity object) {
        if (!object.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
            return new CyderoPurchasingManager();
        }
        return getDefaultPurchasingManager();

    }

    public static GenericPurchasingManager getDefaultPurchasingManager() {
        // Only AmazonMarketplace selects Amazon; every other store value gets the Google manager.
        if (Config.STORE == Enums.Store.AmazonMarketplace) {
            return new AmazonPurchasingManager();
        } else {
            return new GooglePurchasingManager();
        }
    }

    public abstract void initialize(Activity activity, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener listener);

    public abstract void destroy();

    protected abstract void onPurchase(String iapSku);

    protected abstract void onPurchaseCredited(String iapSku, List<StoreCommodity> purchases);

    public abstract void restorePurchases();

    /**
     * Initiates purchase call
     */
    public void purchase(StoreCommodity commodity) {
        // The SKU goes through StoreLink's store conversion before the subclass starts the
        // purchase, while the analytics below log the unconverted SKU. Unlike recordAnalytics, the
        // cents value here is not cast to int.
        onPurchase(StoreLink.CONVERT_STORE_FUNCTION.evaluate(commodity.getIapSku()));
        Params params = new Params()
                .put("Source", Enums.IapContext.getSource(context))
                .put("FastTrackSource", Enums.IapContext.getFastTrack(context))
                .put("Sku", commodity.getIapSku())
                .put("PriceInCents", "" + commodity.getPrice() * 100)
                .put("CurrencyHeld", InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey()))
                .put("PurchaseQuantity", commodity.getQuantity());
        Application.getAnalytics().log(Analytics.PURCH_buy_package, params);
    }

    public void setContext(Enums.IapContext context) {
        // ORs the bits in, so contexts set earlier stay set. For example, setting two contexts one
        // after the other keeps both bits.
        this.context |= context.getValue();
    }

    public void setContext(int context) {
        this.context |= context;
    }

    public int getContext() {
        return this.context;
    }

    public interface OnInitializedListener {
        void onInitialized(GenericPurchasingManager manager);
    }

    public OnInitializedListener getOnInitializedListener() {
        return onInitializedListener;
    }

    public void setOnInitializedListener(OnInitializedListener onInitializedListener) {
        this.onInitializedListener = onInitializedListener;
    }

    public void submitReceipt(Enums.Store store, String signedData, @Nullable String signature, @Nullable String userId) {
        // Uses the manager's current context mask as the request context.
        submitReceipt(store, signedData, signature, userId, context);
    }

    /**
     * The handler keeps this request, so on reply it can read the request context and the receipt
     * data.
     */
    public void submitReceipt(Enums.Store store, String signedData, @Nullable String signature, @Nullable String userId, int context) {
        V3PurchaseCreateRequest request = new V3PurchaseCreateRequest(store, signedData, signature, userId);
        request.setContext(context);
        APIAsyncClient.run(request.toAPIRequest(), getV3PurchaseListener(request));
    }

    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> getV3PurchaseListener(final V3PurchaseCreateRequest request) {
        return new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(new TypeToken<APIResponse<V3PurchaseCreateResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<V3PurchaseCreateResponse> content) {
                V3PurchaseCreateResponse response = null;
                // Null content and null data both fall through to onFailure with the same content.
                if (content != null) {
                    response = content.getData();
                    if (response != null) {
                        // Analytics and broadcasts run first, then the inventory and gift writes,
                        // then one change notification, and only then the subclass callback with
                        // the request's receipt data.
                        recordAnalytics(response.getPurchases());
                        fireCommodityPurchasedBroadcast(response.getPurchases());
                        InventoryManager inventoryManager = InventoryManager.getInstance();
                        for (InventoryLineItem item : response.getInventory()) {
                            inventoryManager.setCommodity(item);
                        }

                        for (InventoryLineItem item : response.getGifts()) {
                            inventoryManager.setGift(item);
                        }
                        // Called once after all inventory items and gifts are written, not once
                        // per item.
                        inventoryManager.notifyInventoryChanged();
                        GenericPurchasingManager.this.onPurchaseCredited(request.getStoreReceiptData(), response.getPurchases());
                        return;
                    }
                }
                onFailure(content);
            }

            @Override
            public void onFailure(APIResponse<V3PurchaseCreateResponse> content) {
                // Error 15001: the purchase has already been credited
                if (content != null && content.getError() != null && content.getError().getCode() == 15001 && content.getData() != null) {
                    // Requests whose context includes the restore bit credit silently. Other
                    // requests first show the already-credited error and reset-notify inventory,
                    // and both branches then hand the returned purchases to onPurchaseCredited.
                    if (Enums.IapContext.RESTORE_PURCHASE.matchesMask(request.getContext())) {
                        Timber.d("Not restoring purchase");
                        GenericPurchasingManager.this.onPurchaseCredited(request.getStoreReceiptData(), content.getData().getPurchases());
                    } else {
                        GenericPurchasingManager.this.onError(R.string.purchasing_error_already_credited);
                        GenericPurchasingManager.this.onPurchaseCredited(request.getStoreReceiptData(), content.getData().getPurchases());
                    }
                } else {
                    // Any other failure, including a null response, shows the crediting error and
                    // logs PURCH_buy_fail with no params.
                    GenericPurchasingManager.this.onError(R.string.purchasing_error_crediting);
                    Application.getAnalytics().log(Analytics.PURCH_buy_fail);
                }
            }
        };
    }

    /**
     * Sends the category key and commodity key as string extras, through LocalBroadcastManager, so
     * only receivers in this app get them.
     */
    private void fireCommodityPurchasedBroadcast(List<StoreCommodity> purchases) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Application.getContext());

        for (StoreCommodity commodity : purchases) {
            Intent intent = new Intent(COMMODITY_PURCHASED);
            intent.putExtra(COMMODITY_CATEGORY, commodity.getCategoryKey().getKey());
            intent.putExtra(COMMODITY_KEY, commodity.getCommodityKey().getKey());
            lbm.sendBroadcast(intent);
        }
    }

    /**
     * Logs one PURCH_buy_success for each commodity, with separate params per recipient: Flurry
     * gets only the SKU, Mixpanel the full set.
     */
    private void recordAnalytics(List<StoreCommodity> purchases) {
        for (StoreCommodity commodity : purchases) {
            Params flurryParams = new Params();
            flurryParams.put("sku", commodity.getSku());
            Map<AnalyticsRecipient, Params> params = new HashMap<AnalyticsRecipient, Params>();
            params.put(AnalyticsRecipient.FLURRY, flurryParams);
            int paymentAmount = 0;
            int paymentAmountInCents = 0;
            // A dollar price fills PriceInCents and any other fills PriceInAlternateCommodity,
            // with the other field left at 0. For example, a price of 5 in another commodity logs
            // 5 and 0. The int casts drop any fraction.
            if (commodity.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
                paymentAmountInCents = (int) (commodity.getPrice() * 100);
            } else {
                paymentAmount = (int) commodity.getPrice();
            }

            Params mixpanelParams = new Params();
            mixpanelParams.put("Source", Enums.IapContext.getSource(context))
                    .put("FastTrackSource", Enums.IapContext.getFastTrack(context))
                    .put("Sku", commodity.getIapSku())
                    .put("PriceInAlternateCommodity", paymentAmount)
                    .put("PriceInCents", paymentAmountInCents)
                    .put("CurrencyHeld", InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey()))
                    .put("PurchaseAmount", commodity.getQuantity());
            params.put(AnalyticsRecipient.MIXPANEL, mixpanelParams);
            Application.getAnalytics().log(Analytics.PURCH_buy_success, params);
        }
    }

    /**
     * Shows a long toast and reports an inventory change error to the InventoryManager.
     */
    private void onError(String message) {
        SafeToast.show(message, Toast.LENGTH_LONG);
        InventoryManager inventoryManager = InventoryManager.getInstance();
        inventoryManager.notifyInventoryChangeError();
    }

    /**
     * Resolves the string resource through the application context before showing it.
     */
    protected void onError(int errorRes) {
        onError(Application.getContext().getString(errorRes));
    }
}
