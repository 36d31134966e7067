/*
 * Wraps a link Uri; isSupported accepts only the "store" host. getAction reads the Sku and Context
 * query parameters when it is called and returns an action that opens the store view filtered to
 * that single SKU. The Context value becomes an IapContext only when it exactly matches a constant
 * name; otherwise the store opens without a start context.
 */
package com.renvifen.core.util.dispatch;

import android.net.Uri;

import com.renvifen.core.Intents;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.store.StoreFragment;

/**
 * A link into the app, e.g. "//store?Sku=sku&Context=PROMO_SALE". The host selects the action.
 */
public class DeepLink {

    public interface Action {
        void execute(BaseActivity activity);
    }

    private final Uri uri;

    public DeepLink(Uri uri) {
        this.uri = uri;
    }

    /**
     * getAction never checks the host, so callers test this first.
     */
    public boolean isSupported() {
        return "store".equals(uri.getHost());
    }

    public Action getAction() {
        // Both values are captured by the action when it is made. A missing Sku gives null, which
        // is still placed in the one-element filter array.
        final String sku = uri.getQueryParameter("Sku");
        final String context = uri.getQueryParameter("Context");
        return new Action() {
            @Override
            public void execute(BaseActivity activity) {
                Intents.Builder builder = new Intents.Builder(Intents.STORE_VIEW)
                        .add(StoreFragment.COMMODITY_FILTER, Boolean.TRUE)
                        .add(StoreFragment.COMMODITY_FILTER_SKU, new String[] {sku});
                // Context=PROMO_SALE maps to that constant if it exists. "promo_sale" gives null,
                // because valueOf is case-sensitive.
                Enums.IapContext iapContext = parseContext(context);
                if (iapContext != null) {
                    builder.add(Intents.STORE_START_CONTEXT, iapContext);
                }
                activity.startActivity(builder.toIntent());
            }
        };
    }

    /**
     * A null or unknown name returns null instead of throwing, so a link with a bad Context still
     * opens the store.
     */
    private static Enums.IapContext parseContext(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Enums.IapContext.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
