package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The player's inventory as the game (Unity) receives it.
 */
public class Inventory {
    @Expose
    private List<InventoryLineItem> lineItems;

    public void setLineItems(List<InventoryLineItem> lineItems) {
        this.lineItems = lineItems;
    }
}
