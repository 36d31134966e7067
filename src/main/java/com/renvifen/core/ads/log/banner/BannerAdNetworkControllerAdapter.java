/*
 * List adapter that renders one control row per BannerAdNetworkController from a single layout. On
 * each recycle, the row's button is hidden while its controller loads. The checked text shows the
 * network alias, with the controller's active flag as the check. Clicks are routed by child view
 * id to the row's controller: the button starts a load, and the text toggles active. Rows only
 * show new state when the adapter is told its data changed, which the category view does on every
 * controller update.
 */
package com.renvifen.core.ads.log.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.mopub.mobileads.AdNetworkClassNameAlias;
import com.mopub.mobileads.BannerAdNetworkController;
import com.mopub.mobileads.CustomEventBanner;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;
import com.renvifen.core.R;

import java.util.List;

public class BannerAdNetworkControllerAdapter extends ModelDrivenListAdapter<BannerAdNetworkController, LinearLayout> {

    private static final String TAG = BannerAdNetworkControllerAdapter.class.getCanonicalName();

    public BannerAdNetworkControllerAdapter(Context context, List<? extends BannerAdNetworkController> bannerAdNetworkControllerList) {
        super(context, bannerAdNetworkControllerList, new ModelDrivenViewProviderImpl<BannerAdNetworkController, LinearLayout>() {

            @Override
            protected int[] defineLayouts() {
                // Only one row layout exists, so getLayout below returns it for every controller.
                return new int[]{R.layout.harness_banner_ad_control_view};
            }

            @Override
            public int getLayout(BannerAdNetworkController bannerAdNetworkController) {
                return R.layout.harness_banner_ad_control_view;
            }

            @Override
            public LinearLayout recycle(LayoutInflater inflater, View view, ViewGroup viewGroup, BannerAdNetworkController bannerAdNetworkController) {
                // Every field below is set again on each call, since a reused row may still show
                // another controller's state.
                LinearLayout linearLayout = super.recycle(inflater, view, viewGroup, bannerAdNetworkController);

                Button button = (Button) linearLayout.findViewById(R.id.button);
                if (button != null) {
                    // INVISIBLE rather than GONE keeps the button's space, so the row layout
                    // doesn't shift while loading.
                    int visibility = bannerAdNetworkController.isAdLoading() ? View.INVISIBLE : View.VISIBLE;
                    button.setVisibility(visibility);
                }

                CheckedTextView checkedTextView = (CheckedTextView) linearLayout.findViewById(R.id.checked_text_view);
                if (checkedTextView != null) {
                    Class<? extends CustomEventBanner> customEventBannerSubclass = bannerAdNetworkController.getCustomEventBannerSubclass();
                    // Without a banner class, the check state and text are left as they were.
                    if (customEventBannerSubclass != null) {
                        boolean checked = bannerAdNetworkController.isActive();
                        checkedTextView.setChecked(checked);
                        String alias = AdNetworkClassNameAlias.aliasForBannerClass(customEventBannerSubclass);
                        checkedTextView.setText(alias);
                    }
                }

                return linearLayout;
            }
        });

        // Listeners are registered by child view id on the inherited provider and receive the
        // row's controller when clicked.
        provider
            .withListener(R.id.button, new ItemAwareOnClickListener<BannerAdNetworkController>() {
                @Override
                public void onClick(BannerAdNetworkController bannerAdNetworkController, View viewClicked, View encasingView) {
                    bannerAdNetworkController.load();
                }
            })
            .withListener(R.id.checked_text_view, new ItemAwareOnClickListener<BannerAdNetworkController>() {
                @Override
                public void onClick(BannerAdNetworkController bannerAdNetworkController, View viewClicked, View encasingView) {
                    // Flips the active flag; the row's check mark only changes once the list is
                    // refreshed.
                    bannerAdNetworkController.toggleActive();
                }
            })
        ;
    }
}
