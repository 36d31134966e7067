/*
 * A popup whose single footer button does two jobs. The first press sends a
 * ScratcherRevealRequest. On success it hides the cover, fills in the prize text and view,
 * relabels the button to collect, and asks the inventory to repopulate. Any later press dismisses
 * the dialog. A failure or error shows a short toast and dismisses the dialog.
 */
package com.renvifen.core.modules.scratchers;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.StoreCommodityQuantityPairListView;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.scratchers.api.Scratcher;
import com.renvifen.core.modules.scratchers.api.ScratcherRevealRequest;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.widgets.ItemQuantityPairListView;

import java.util.Collections;

/**
 * Shows a scratcher. Its button reveals the prize, which the server credits in place of the
 * scratcher, and then closes the dialog.
 */
public class ScratcherDialogBuilder extends ThreePartPopupDialogBuilder<View> {
    public ScratcherDialogBuilder(BaseActivity activity, final Scratcher scratcher) {
        super(activity);
        withDefaultHeader(R.string.scratcher_title);
        setBodyView(R.layout.scratcher_dialog_body);
        withFooterButton(R.string.scratcher_reveal, new DialogOnClickListener<View>() {
            // One flag per dialog. It is set before the request is sent, so a second press while
            // the request is still running dismisses the dialog instead of revealing twice.
            private boolean revealed;

            @Override
            public void onClick(final View button, final ThreePartDialogInterface<View> dialogInterface) {
                if (revealed) {
                    dialogInterface.dismiss();
                    return;
                }
                revealed = true;
                APIAsyncClient.run(new ScratcherRevealRequest(scratcher.getScratcherId()), new TypedAsyncHttpResponseHandler<InventoryLineItem>(new TypeToken<APIResponse<InventoryLineItem>>() {}) {
                    @Override
                    public void onSuccess(APIResponse<InventoryLineItem> response) {
                        InventoryLineItem prize = response.getData();
                        View body = dialogInterface.getBodyView();
                        ((TextView) body.findViewById(R.id.scratcherText)).setText(body.getContext().getString(R.string.scratcher_prize,
                                prize.getQuantity(), prize.getCommodityKey().getName(prize.getQuantity())));
                        body.findViewById(R.id.scratcherCover).setVisibility(View.GONE);
                        StoreCommodityQuantityPairListView prizeView = (StoreCommodityQuantityPairListView) body.findViewById(R.id.scratcherPrize);
                        prizeView.setLayoutStyle(ItemQuantityPairListView.LayoutStyle.BELOW_PLUS);
                        // The prize view gets a single pair: the prize's commodity key with its
                        // quantity.
                        prizeView.setCommodityKeyQuantityPairList(Collections.singletonList(new Pair<CommodityKey, Integer>(prize.getCommodityKey(), prize.getQuantity())));
                        ((TextView) button).setText(R.string.scratcher_collect);
                        // Repopulates the inventory, so the credited prize can show there.
                        InventoryManager.getInstance().populate(true);
                    }

                    @Override
                    public void onFailure(APIResponse<InventoryLineItem> response) {
                        // A failure response is handled like a thrown error, passing null because
                        // there is no Throwable.
                        onError(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        SafeToast.showShort(R.string.scratcher_error);
                        // revealed stays true, but the dialog closes, so the reveal cannot be
                        // retried from this dialog.
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }
}
