/*
 * Builds a three-part popup that lists the gifts the player holds. Its footer button closes the
 * popup and opens the aid inbox. The constructor sets the header and footer, and withGifts
 * supplies the body text and returns the builder so calls can be chained.
 */
package com.renvifen.core.modules.store;

import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Tells the player which gifts they hold for friends and takes them to the aid inbox, where
 * gifts are sent.
 */
public class GiftingDialogBuilder extends ThreePartPopupDialogBuilder<TextView> {
    public GiftingDialogBuilder(BaseActivity activity) {
        super(activity);
        withDefaultHeader(R.string.gifting_title);
        withFooterButton(R.string.gifting_send, new DialogOnClickListener<TextView>() {
            @Override
            public void onClick(View view, ThreePartDialogInterface<TextView> dialogInterface) {
                // The dialog is dismissed before the inbox starts, so the popup does not stay open
                // behind it.
                dialogInterface.dismiss();
                activity.startActivity(new Intents.Builder(Intents.AID_INBOX_VIEW).toIntent());
            }
        });
    }

    public GiftingDialogBuilder withGifts(InventoryLineItem... gifts) {
        StringBuilder text = new StringBuilder();
        // Writes one line per gift as "quantity x name", and passes the quantity so the name can
        // take its count form. For example, gifts of 3 and 1 give two lines; with no gifts the
        // body is empty.
        for (InventoryLineItem gift : gifts) {
            text.append(gift.getQuantity()).append(" x ").append(gift.getCommodityKey().getName(gift.getQuantity())).append('\n');
        }
        TextView body = new TextView(activity);
        // The trim drops the newline left after the last gift.
        body.setText(text.toString().trim());
        setBodyView(body);
        return this;
    }
}
