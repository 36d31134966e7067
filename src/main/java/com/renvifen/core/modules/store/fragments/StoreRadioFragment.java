/*
 * Store screen in a radio layout where choosing a commodity only records it. A single buy button
 * then purchases whatever was selected last.
 */
package com.renvifen.core.modules.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class StoreRadioFragment extends StoreFragment {

    private static final String TAG = StoreRadioFragment.class.getCanonicalName();

    /**
     * Last commodity passed to selectSku; null until one is chosen, and replaced on each later
     * choice.
     */
    private StoreCommodity selected;

    @Override
    protected View getRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.store_fragment_radio, null, false);
    }

    @Override
    public void selectSku(StoreCommodity commodity) {
        selected = commodity;
    }

    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity, ? extends View> getModelDrivenViewProvider() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result is not null-checked, so the radio layout must contain productBuyButton or
        // this line throws.
        View purchaseButton = view.findViewById(R.id.productBuyButton);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any selection are ignored instead of starting a purchase.
                if (selected != null)
                    purchaseCommodity(selected);
            }
        });
    }
}
