package com.renvifen.core.inventory.api;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.Enums;

/**
 * Credits (or, with a negative quantity, debits) a commodity; answered with the whole inventory.
 * A commodity id of 0 is unset, and the key names the commodity.
 */
public class CommodityCreditRequest extends APIRequest {
    @Expose
    private int commodityId;
    @Expose
    private CommodityKey commodityKey;
    @Expose
    private String memo;
    @Expose
    private int quantity;
    @Expose
    private int ledgerEntryType;
    @Expose
    private String referenceId;

    public CommodityCreditRequest() {
        super(Request.Method.POST, "v3/inventory/credits");
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setLedgerEntryType(Enums.LedgerEntryType ledgerEntryType) {
        this.ledgerEntryType = ledgerEntryType.getValue();
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
