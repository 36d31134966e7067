/*
 * Shows the player's Energy quantity as plain text, read from the inventory each time the view is
 * attached to a window.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * Shows how much energy the player holds.
 */
public class EnergyMeterView extends TextView {
    public EnergyMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The value is read only on attach, so later inventory changes appear only after the view
        // is detached and attached again.
        setText(String.valueOf(InventoryManager.getInstance().getQuantity(CommodityKey.Energy)));
    }
}
