/* Stand-in for the Amazon IAP SDK's purchase receipt (see PurchasingService); the stand-in makes none. */
package com.amazon.device.iap.model;

public class Receipt {
    private String receiptId;

    public String getReceiptId() {
        return receiptId;
    }
}
