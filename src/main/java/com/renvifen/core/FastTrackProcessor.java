/*
 * process runs on a dialog builder before the dialog is shown; the footer button's click writes
 * the "more" action into the caller's params, fires the fast-track analytics event, switches the
 * purchasing manager to the FAST_TRACK_MORE context, dismisses the popup and opens the store view
 * through the intent handler.
 */
package com.renvifen.core;

import android.view.View;

import com.renvifen.core.api.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.analytics.Params;

/**
 * Completes the fast-track dialog before it is shown: a header, and a button that opens the full
 * store. Games may subclass.
 */
public class FastTrackProcessor {

    public void process(ListBodyDialogBuilder<StoreCommodity> dialogBuilder, final IntentHandler intentHandler,
                        FastTrack.FastTrackLayout layout, final GenericPurchasingManager manager,
                        Enums.IapContext iapContext, final Params params) {
        dialogBuilder.withDefaultHeader(R.string.purchase_extra_currency);
        dialogBuilder.withFooterButton(R.string.go_to_store, new ListBodyDialogBuilder.ListBodyDialogOnClickListener<StoreCommodity>() {
            @Override
            public void onClick(View v, ListBodyDialogBuilder.ListBodyDialogInterface<StoreCommodity> popup) {
                // params is the caller's map captured by the listener, so this key is written into
                // that shared object and is seen by anything else holding it.
                params.put("Action", "more");
                FastTrack.fireAnalyticsEvent(params);
                // The context changes before the store opens, so the store is entered under
                // FAST_TRACK_MORE rather than the dialog's original context.
                manager.setContext(Enums.IapContext.FAST_TRACK_MORE);
                // The dialog is closed before the store view is requested.
                popup.dismiss();
                intentHandler.handleIntent(new Intents.Builder(Intents.STORE_VIEW).toIntent());
            }
        });
    }
}
