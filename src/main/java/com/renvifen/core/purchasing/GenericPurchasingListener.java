package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

/**
 * Callbacks of a purchasing manager. Each purchase ends in exactly one of onSuccess, onError or
 * onCancel.
 */
public abstract class GenericPurchasingListener {
    public abstract void onPurchasingSupported(boolean supported);

    public abstract void onSuccess(List<StoreCommodity> commodities);

    public abstract void onError();

    /**
     * A server-side refusal with its code and message (e.g. 15011: not enough stars).
     */
    public void onError(int code, String message) {
        onError();
    }

    public abstract void onCancel();
}
