/*
 * Plugs a grid layout and a grid cell provider into the inherited store fragment by overriding its
 * two hooks.
 */
package com.renvifen.core.modules.store.fragments;

import android.view.LayoutInflater;
import android.view.View;

import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.views.GridView;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class StoreGridFragment extends StoreFragment {

    private static final String TAG = StoreGridFragment.class.getCanonicalName();

    @Override
    protected View getRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.store_fragment_grid, null, false);
    }

    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity,? extends View> getModelDrivenViewProvider() {
        // The provider is given this fragment so that each grid cell it inflates is linked back to
        // it.
        return new GridView.GridViewProvider(this);
    }
}
