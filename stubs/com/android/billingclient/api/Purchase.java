/* Stand-in for Google Play Billing's purchase record (see BillingClient); the stand-in makes none. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private String originalJson;
    private String signature;
    private String purchaseToken;

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
