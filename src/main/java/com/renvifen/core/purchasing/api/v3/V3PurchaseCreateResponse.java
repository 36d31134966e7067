/*
 * Carries the server's answer to a purchase: CyderoPurchasingManager writes its inventory and gift
 * lines into InventoryManager and hands its purchases to the listener.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

/**
 * What a purchase credited: the products bought, the changed inventory lines and gifts.
 */
public class V3PurchaseCreateResponse {
    /**
     * Starts empty, so an answer without this field still gives an empty list rather than null.
     */
    @Expose
    private List<StoreCommodity> purchases = new ArrayList<StoreCommodity>();
    /**
     * Each line is passed to InventoryManager.setCommodity by the game-currency purchase path.
     */
    @Expose
    private List<InventoryLineItem> inventory = new ArrayList<InventoryLineItem>();
    /**
     * Each line is passed to InventoryManager.setGift by the game-currency purchase path.
     */
    @Expose
    private List<InventoryLineItem> gifts = new ArrayList<InventoryLineItem>();

    public List<StoreCommodity> getPurchases() {
        return purchases;
    }

    public List<InventoryLineItem> getInventory() {
        return inventory;
    }

    public List<InventoryLineItem> getGifts() {
        return gifts;
    }
}
