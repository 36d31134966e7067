/*
 * Gson-mapped holder for an optional purchase message kept in a commodity's metadata under the key
 * Core_PurchaseMessage; getMessage returns null when that key is absent.
 */
package com.renvifen.core.purchasing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommodityPurchaseMessageMetaData {
    private static final String TAG = CommodityPurchaseMessageMetaData.class.getCanonicalName();
    @Expose
    @SerializedName("Core_PurchaseMessage")
    private String message;

    public String getMessage() {
        return message;
    }
}
