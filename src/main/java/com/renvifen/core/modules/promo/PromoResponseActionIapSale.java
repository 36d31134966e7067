/*
 * A promotion response that opens the in-app store for one SKU, marked with the promo-sale
 * purchase context.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.net.Uri;

import com.cydero.io.StringUtils;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.DeepLink;

public class PromoResponseActionIapSale extends PromoResponseAction {
    private static final String TAG = PromoResponseActionIapSale.class.getCanonicalName();

    private String sku;

    /**
     * Stores the SKU from the DTO's action parameters; run uses it later.
     */
    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) {
        this.sku = promoResponseDto.actionParams.sku;
    }

    /**
     * Builds a store deep link such as "//store?Sku=x&Context=..." from the stored SKU. It
     * executes the link's action only when the link is supported, has an action, and the activity
     * is a BaseActivity; otherwise nothing runs and false is returned.
     */
    @Override
    public boolean run(Activity activity) throws ExceptionPromo {
        boolean success = true;
        String uriString = "//store?"
                           + StringUtils.join(new String[] {
                                    "Sku="     + sku,
                                    "Context=" + Enums.IapContext.PROMO_SALE
                                }, "&");

        DeepLink deepLink = new DeepLink(Uri.parse(uriString));
        if (deepLink.isSupported() && deepLink.getAction() != null && activity instanceof BaseActivity) {
            deepLink.getAction().execute((BaseActivity)activity);
        } else {
            success = false;
        }

        return success;
    }
}
