/*
 * Stand-in for Google Play Billing's client (com.android.billingclient:billing 1.x), which talks to
 * the Play Store app. Only the members the app calls. It connects, reports billing as supported,
 * and answers every purchase flow unpaid: the user cancelled. It owns nothing to restore. Only a
 * test may set paidPurchase, which answers the next purchase flow as paid with it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Purchase paidPurchase;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase paid = paidPurchase;
        paidPurchase = null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (paid == null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(paid));
                }
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>());
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }
}
