/* Stand-in for the Amazon IAP SDK's fulfilment report (see PurchasingService). */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
