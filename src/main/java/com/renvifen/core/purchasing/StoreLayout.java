/*
 * Pairs each store presentation style with the activity layout resource to inflate and the
 * BaseFragment subclass that shows it, exposed through plain getters; RADIO_V2 is the one that
 * uses StoreFragment rather than a class from the store fragments package.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.fragments.StoreGridFragment;
import com.renvifen.core.modules.store.fragments.StoreQuantityListFragment;
import com.renvifen.core.modules.store.fragments.StoreRadioFragment;
import com.renvifen.core.modules.store.fragments.StoreRowFragment;

public enum StoreLayout {

	GRID(R.layout.store_grid_activity, StoreGridFragment.class),
	RADIO(R.layout.store_radio_activity, StoreRadioFragment.class),
	LIST(R.layout.store_list_activity, StoreRowFragment.class),
	RADIO_V2(R.layout.store_commodity_activity, StoreFragment.class),
	QUANTITY_LIST(R.layout.store_quantity_list_activity, StoreQuantityListFragment.class);

	/**
	 * Both fields are set once by the constructor and only read through the getters.
	 */
	private int activityLayout;
	private Class<? extends BaseFragment> fragment;

	StoreLayout(int activityLayout, Class<? extends BaseFragment> fragment) {
		this.activityLayout = activityLayout;
		this.fragment = fragment;
	}

	public int getActivityLayout() {
		return activityLayout;
	}

	public Class<? extends BaseFragment> getFragment() {
		return fragment;
	}
}
