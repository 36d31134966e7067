/*
 * Holds one inventory entry: a commodity key, its quantity and category, and optional recharge
 * settings (cap, amount per recharge, interval, start time). The time until full and the next
 * recharge instant are derived from those settings. Fields marked Expose map to the JSON form. The
 * free-form JSON metadata is transient and travels through Java serialization as a string:
 * writeObject converts it into jsonMetadata before the default write, and readObject parses it
 * back after the default read.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Duration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line item holding a quantity of a commodity.
 */
public class InventoryLineItem implements java.io.Serializable, com.cydero.functional.Identifiable<CommodityKey> {
    @Expose
    @Deprecated
    private int commodityId;

    @Expose
    private String commodityName;

    @Expose
    private int quantity;

    @Expose
    private int commodityMappedValue;

    @Expose
    private String memo;

    @Expose
    private CommodityKey commodityKey;

    @Expose
    private String commodityMappedType;

    @Expose
    private int cap;

    @Expose
    private int rechargeAmount;

    @Expose
    private Duration rechargeTime;

    @Expose
    private CommodityCategoryKey categoryKey;

    @Expose
    private Date rechargeStartTime;

    @Expose
    private transient JsonElement metadata;

    /**
     * Not exposed; only writeObject fills it and only readObject reads it back.
     */
    private String jsonMetadata;

    @Deprecated
    public int getCommodityId() {
        return commodityId;
    }

    @Deprecated
    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCommodityMappedValue() {
        return commodityMappedValue;
    }

    public void setCommodityMappedValue(int commodityMappedValue) {
        this.commodityMappedValue = commodityMappedValue;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public String getCommodityMappedType() {
        return commodityMappedType;
    }

    public int getCap() {
        return cap;
    }

    public int getRechargeAmount() {
        return rechargeAmount;
    }

    public Duration getRechargeTime() {
        return rechargeTime;
    }

    public CommodityCategoryKey getCategoryKey() {
        return categoryKey;
    }

    /**
     * Never null. With no interval, a zero recharge amount, or quantity at or above cap, it
     * returns a zero duration; the zero-amount check also keeps the float division below from
     * yielding infinity.
     */
    @NotNull
    public Duration getTimeUntilFull() {
        if(rechargeTime == null || rechargeAmount == 0) {
            return new Duration(0L);
        }
        if (quantity >= cap) {
            return new Duration(0L);
        }
        // Scales the interval by the fractional number of recharges left, without using
        // rechargeStartTime. Cap 10, quantity 4, amount 3 and an interval of 60000 ms give 6 / 3 =
        // 2.0 units and 120000 ms; quantity 5 gives about 1.667 units and about 100000 ms after
        // truncation to long.
        float unitsNeeded = (float) (cap - quantity) / rechargeAmount;
        return new Duration((long) (unitsNeeded * rechargeTime.getDurationInMs()));
    }

    @Nullable
    public Date getNextRecharge() {
        if(rechargeTime == null || rechargeAmount == 0 || rechargeStartTime == null) {
            return null;
        }
        if (quantity >= cap) {
            return null;
        }
        // One interval after the recharge start: a start at t and an interval of 60000 ms give t +
        // 60000 ms. It returns null when recharge data is missing or the item is full.
        return new Date(rechargeStartTime.getTime() + rechargeTime.getDurationInMs());
    }

    public Date getRechargeStartTime() {
        return rechargeStartTime;
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    /**
     * Converts the stored JSON tree with the shared deserializing parser; Gson returns null when
     * the tree is null.
     */
    @Nullable
    public <T> T getMetadataAs(Class<T> clazz) {
        return com.renvifen.core.api.JsonParser.getDeserializingInstance().fromJson(getMetadata(), clazz);
    }

    @Override
    public CommodityKey getIdentification() {
        return commodityKey;
    }

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        // The default read must run first, because it restores the jsonMetadata that the next line
        // parses.
        aInputStream.defaultReadObject();
        if(jsonMetadata != null) {
            metadata = new GsonBuilder().create().fromJson(jsonMetadata, JsonElement.class);
        }
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        // Must happen before defaultWriteObject, which writes jsonMetadata as it stands at that
        // moment.
        if (metadata != null) {
            jsonMetadata = new GsonBuilder().create().toJson(metadata);
        }
        aOutputStream.defaultWriteObject();
    }

    /**
     * Function object that projects an item to its commodity key; the one below projects an item
     * to its quantity, boxed as Integer.
     */
    public static final com.cydero.functional.Function<InventoryLineItem, CommodityKey> GET_COMMODITY_KEY_FUNCTION = new
            com.cydero.functional.Function<InventoryLineItem, CommodityKey>() {
                @Override
                @NotNull
                public CommodityKey evaluate(@NotNull InventoryLineItem inventoryLineItem) {
                    return inventoryLineItem.getCommodityKey();
                }
            };

    public static final com.cydero.functional.Function<InventoryLineItem, Integer> GET_QUANTITY_FUNCTION = new
            com.cydero.functional.Function<InventoryLineItem, Integer>() {
                @Override
                @NotNull
                public Integer evaluate(@NotNull InventoryLineItem inventoryLineItem) {
                    return inventoryLineItem.getQuantity();
                }
            };
}
