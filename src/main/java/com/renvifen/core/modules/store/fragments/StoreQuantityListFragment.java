/*
 * Store screen that shows commodities in a quantity list layout, with rows built by a list
 * provider. It also has an optional aid button that a settings flag shows or hides, and that opens
 * the aid inbox when tapped.
 */
package com.renvifen.core.modules.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.views.QuantityListView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.config.Settings;

public class StoreQuantityListFragment extends StoreFragment {

    private static final String TAG = StoreQuantityListFragment.class.getCanonicalName();

    @Override
    protected View getRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.store_fragment_quantity_list, null, false);
    }

    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity,? extends View> getModelDrivenViewProvider() {
        // Unlike the grid provider, this one is built without a fragment reference.
        return new QuantityListView.QuantityListViewProvider();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View aidButton = view.findViewById(R.id.aid_button);
        // The layout may lack the aid button, in which case the flag is not read and nothing
        // changes.
        if (aidButton != null) {
            // The flag is read each time the view is created, so a changed setting shows up the
            // next time this view is built.
            if (Settings.getMutableBoolean(R.bool.aid_requesting_enabled)) {
                aidButton.setVisibility(View.VISIBLE);

                aidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intents.Builder("aidInbox.VIEW").toIntent());
                    }
                });
            } else {
                aidButton.setVisibility(View.GONE);
            }
        }
    }
}
