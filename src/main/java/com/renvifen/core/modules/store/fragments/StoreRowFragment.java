/*
 * Store screen in a row layout that also shows the player's coin and ball counts from the
 * inventory manager. The counts are written when the view is created and again after commodities
 * load.
 */
package com.renvifen.core.modules.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class StoreRowFragment extends StoreFragment {

    private static final String TAG = StoreRowFragment.class.getCanonicalName();
    private static final RowView.RowViewProvider provider = new RowView.RowViewProvider();

    private TextView balls;
    private TextView coins;

    @Override
    protected View getRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.store_fragment_row, null, false);
    }

    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity,? extends View> getModelDrivenViewProvider() {
        return new RowView.RowViewProvider();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coins = (TextView) view.findViewById(R.id.coins);
        balls = (TextView) view.findViewById(R.id.balls);

        setCommodityQuantities();
    }

    @Override
    protected void onCommoditiesLoaded() {
        super.onCommoditiesLoaded();
        // Refreshes after loading so the labels show the quantities at that point, not only those
        // at view creation.
        setCommodityQuantities();
    }

    private void setCommodityQuantities() {
        // The labels stay null until onViewCreated runs, so a load callback that arrives earlier
        // does nothing here and the counts are set at view creation instead.
        if (coins != null && balls != null) {
            // Concatenating with an empty string turns the int into text; an int passed to setText
            // would be read as a string resource id.
            coins.setText("" + InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
            balls.setText("" + InventoryManager.getInstance().getQuantity(CommodityKey.Balls));
        }
    }
}
