/*
 * Turns purchasing callbacks into short toasts. These are a notice when purchasing is unsupported,
 * a custom message for each bought commodity that carries one, or else a single generic success
 * toast, plus error and cancel messages. The success path reads each commodity's metadata through
 * CommodityPurchaseMessageMetaData and passes any message through two string processors before
 * showing it.
 */
package com.renvifen.core.purchasing;

import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.purchasing.api.CommodityStringParser;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.SafeToast;

import java.util.List;

public class DefaultPurchasingListener extends GenericPurchasingListener {
    private static final String TAG = DefaultPurchasingListener.class.getCanonicalName();

    @Override
    public void onPurchasingSupported(boolean supported) {
        if (!supported) {
            SafeToast.show(R.string.purchasing_not_supported, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(List<StoreCommodity> commodities) {
        // Records whether any commodity showed its own message, so the generic toast appears only
        // when none did. For example, three commodities without metadata messages give one generic
        // toast, not three.
        boolean customToastShown = false;
        for (StoreCommodity commodity : commodities) {
            StringBuilder toast = new StringBuilder(Application.getContext().getString(R.string.purchasing_success));
            CommodityPurchaseMessageMetaData metaData = commodity.getMetadataAs(CommodityPurchaseMessageMetaData.class);
            String metaDataMessage = metaData.getMessage();
            if (metaDataMessage != null) {
                // The metadata message goes first through the application's string processor and
                // then through a CommodityStringParser bound to this commodity. Each commodity
                // that has a message gets its own toast.
                metaDataMessage = Application.getInstance().getStringProcessor()
                        .process(metaDataMessage);
                toast = new StringBuilder(metaDataMessage);
                toast = new StringBuilder(new CommodityStringParser(commodity)
                        .process(toast.toString()));
                SafeToast.show((toast.toString()), Toast.LENGTH_SHORT);
                customToastShown = true;
            }
        }
        if (!customToastShown) {
            SafeToast.show(R.string.purchasing_success, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onError() {
        Toast.makeText(Application.getContext(), R.string.purchasing_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int purchaseCode, String response) {
        // Shows the response text exactly as given instead of a string resource.
        Toast.makeText(Application.getContext(), response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(Application.getContext(), R.string.purchasing_cancelled, Toast.LENGTH_SHORT).show();
    }
}
