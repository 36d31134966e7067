/*
 * Wraps a Google Play BillingClient. initialize connects and reports whether billing is supported,
 * and onPurchase opens the billing flow. onPurchasesUpdated sends each returned purchase to the
 * server through the base class's submitReceipt. The receipts map links the JSON sent as receipt
 * data back to its Purchase, so onPurchaseCredited can consume the right token once the server has
 * credited it. initialize must run before onPurchase and restorePurchases, which use the client
 * and activity it sets.
 */
package com.renvifen.core.purchasing.vendor.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buys through Google Play billing; the server checks each paid receipt and credits it, and the
 * purchase is then consumed so it can be bought again.
 */
public class GooglePurchasingManager extends GenericPurchasingManager
        implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener {
    /**
     * The activity handed to launchBillingFlow.
     */
    private Activity activity;
    private GenericPurchasingListener listener;
    private BillingClient client;
    /** Paid purchases sent to the server, by receipt. */
    private final Map<String, Purchase> receipts = new HashMap<String, Purchase>();

    @Override
    public void initialize(Activity activity, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener listener) {
        // Ends any earlier connection first, so a repeated initialize leaves a single live client.
        destroy();
        this.activity = activity;
        this.listener = listener;
        client = BillingClient.newBuilder(activity).setListener(this).build();
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Any response code other than OK reports purchasing as unsupported.
        listener.onPurchasingSupported(responseCode == BillingClient.BillingResponse.OK);
    }

    @Override
    public void destroy() {
        if (client != null) {
            client.endConnection();
            // Cleared so a later onPurchaseCredited skips consuming instead of using an ended
            // client.
            client = null;
        }
    }

    @Override
    protected void onPurchase(String iapSku) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSku(iapSku).setType(BillingClient.SkuType.INAPP).build());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // OK submits every purchase in the list, a user cancel goes to onCancel, and every other
        // code goes to the bare onError.
        if (responseCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                submit(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError();
        }
    }

    private void submit(Purchase purchase) {
        // Keyed by the original JSON, the same string sent as receipt data, so the credit callback
        // can find the purchase; resubmitting the same purchase keeps one entry.
        receipts.put(purchase.getOriginalJson(), purchase);
        submitReceipt(Enums.Store.GoogleCheckout, purchase.getOriginalJson(), purchase.getSignature(), null);
    }

    @Override
    protected void onPurchaseCredited(String receiptData, List<StoreCommodity> purchases) {
        // Removed when found, so each stored purchase is consumed at most once; an unknown receipt
        // is not consumed, but the listener still hears of success.
        Purchase purchase = receipts.remove(receiptData);
        if (purchase != null && client != null) {
            client.consumeAsync(purchase.getPurchaseToken(), this);
        }
        listener.onSuccess(purchases);
    }

    /**
     * The consume result is ignored.
     */
    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
    }

    @Override
    public void restorePurchases() {
        // Every in-app purchase the client still reports goes through the same submit path as a
        // new one.
        for (Purchase purchase : client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            submit(purchase);
        }
    }
}
