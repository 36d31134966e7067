/*
 * Stand-in for the Amazon In-App Purchasing service (Amazon IAP SDK 2.x), which talks to the Amazon
 * Appstore app. Only the members the app calls. Every purchase is answered unpaid (FAILED, which
 * the SDK also reports when the user cancels).
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;

public final class PurchasingService {
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void purchase(String sku) {
        final PurchasingListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, null));
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }
}
