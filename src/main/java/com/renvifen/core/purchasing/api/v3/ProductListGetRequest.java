package com.renvifen.core.purchasing.api.v3;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Loads the store's products; answered with a ProductListGetResponse.
 */
public class ProductListGetRequest extends APIRequest {
    public ProductListGetRequest() {
        super(Request.Method.GET, "v3/products");
    }
}
