/*
 * Gson target for the inventory reply; each getter returns the held list itself, not a copy.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's whole inventory: items, subscriptions and gifts held for friends.
 */
public class InventoryGetResponse {
    /**
     * The lists start empty, so a reply that lacks one of these fields leaves an empty list rather
     * than null.
     */
    @Expose
    private List<InventoryLineItem> items = new ArrayList<InventoryLineItem>();
    @Expose
    private List<SubscriptionItem> subscriptions = new ArrayList<SubscriptionItem>();
    @Expose
    private List<InventoryLineItem> gifts = new ArrayList<InventoryLineItem>();

    public List<InventoryLineItem> getItems() {
        return items;
    }

    public List<SubscriptionItem> getSubscriptions() {
        return subscriptions;
    }

    public List<InventoryLineItem> getGifts() {
        return gifts;
    }
}
