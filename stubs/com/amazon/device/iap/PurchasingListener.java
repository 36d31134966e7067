/* Stand-in for the Amazon IAP SDK's purchase callbacks (see PurchasingService). */
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener {
    void onPurchaseResponse(PurchaseResponse response);
}
