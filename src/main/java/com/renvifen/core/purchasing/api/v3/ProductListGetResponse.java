/*
 * Holds the answer to the product list request; Gson fills the one exposed field.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;
import java.util.Map;

/**
 * The store's products by price category id.
 */
public class ProductListGetResponse {
    /**
     * Keys are price category ids, each mapped to that category's products; the field has no
     * initializer, so an answer without it leaves this null.
     */
    @Expose
    private Map<Integer, List<StoreCommodity>> priceCategories;

    public Map<Integer, List<StoreCommodity>> getPriceCategories() {
        return priceCategories;
    }
}
