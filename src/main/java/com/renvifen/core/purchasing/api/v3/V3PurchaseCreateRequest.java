package com.renvifen.core.purchasing.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.Enums;

import org.jetbrains.annotations.Nullable;

/**
 * Hands a store's receipt to the server, which checks it and credits what was bought. For a
 * purchase in the game's own currency the store is Unknown and the receipt is the product's SKU.
 */
public class V3PurchaseCreateRequest extends APIRequest {
    @Expose
    private int store;
    @Expose
    private String storeReceiptData;
    @Expose
    private String signature;
    @Expose
    private String userId;
    @Expose
    private int context;

    public V3PurchaseCreateRequest(Enums.Store store, String signedData, @Nullable String signature, @Nullable String userId) {
        super(Request.Method.POST, "v3/purchases");
        this.store = Integer.parseInt(store.toString());
        this.storeReceiptData = signedData;
        this.signature = signature;
        this.userId = userId;
    }

    public void setContext(int context) {
        this.context = context;
    }

    public int getContext() {
        return context;
    }

    public String getStoreReceiptData() {
        return storeReceiptData;
    }
}
