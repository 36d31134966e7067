package com.renvifen.core.purchasing.vendor.amazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

/**
 * Buys through the Amazon Appstore; the server checks each paid receipt and credits it, and the
 * receipt is then reported fulfilled.
 */
public class AmazonPurchasingManager extends GenericPurchasingManager implements PurchasingListener {
    private GenericPurchasingListener listener;

    @Override
    public void initialize(Activity activity, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener listener) {
        this.listener = listener;
        PurchasingService.registerListener(activity.getApplicationContext(), this);
        listener.onPurchasingSupported(true);
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void onPurchase(String iapSku) {
        PurchasingService.purchase(iapSku);
    }

    /**
     * FAILED is also how the Appstore reports a purchase the user backed out of.
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                submitReceipt(Enums.Store.AmazonMarketplace, response.getReceipt().getReceiptId(), null, response.getUserData().getUserId());
                break;
            case FAILED:
                listener.onCancel();
                break;
        }
    }

    @Override
    protected void onPurchaseCredited(String receiptId, List<StoreCommodity> purchases) {
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
        listener.onSuccess(purchases);
    }

    /**
     * Only Google purchases are restored from settings.
     */
    @Override
    public void restorePurchases() {
    }
}
