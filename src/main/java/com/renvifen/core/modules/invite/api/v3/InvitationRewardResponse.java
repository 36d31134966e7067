/*
 * The reward answer, read from JSON: which commodity was credited, given both by key and by id,
 * and how many units.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * The commodity credited for sent invites.
 */
public class InvitationRewardResponse {
    @Expose
    private CommodityKey commodityKey;
    @Expose
    private int commodityId;
    @Expose
    private int quantity;

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public int getCommodityId() {
        return commodityId;
    }

    /**
     * Stays 0 when the answer has no quantity, like any unset int field.
     */
    public int getQuantity() {
        return quantity;
    }
}
