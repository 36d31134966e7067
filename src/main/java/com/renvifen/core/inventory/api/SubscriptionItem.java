package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * A subscription held by the player; it counts only until it expires (no end date: never).
 */
public class SubscriptionItem extends InventoryLineItem {
    @Expose
    private Date expirationDate;

    public boolean isValid() {
        return expirationDate == null || expirationDate.after(new Date());
    }
}
