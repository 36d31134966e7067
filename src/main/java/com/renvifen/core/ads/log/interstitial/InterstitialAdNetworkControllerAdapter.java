/*
 * A list adapter that draws one row per InterstitialAdNetworkController from a single layout. On
 * every recycle, the row's button takes its visibility, enabled state and label from the
 * controller's loading state. Its checked text shows the network alias and is checked when the
 * controller is active. Clicks are routed per view id to the row's controller: the button calls
 * cycle() and the checked text calls toggleActive().
 */
package com.renvifen.core.ads.log.interstitial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.mopub.mobileads.AdNetworkClassNameAlias;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InterstitialAdNetworkController;
import com.cydero.ads.interstitial.InterstitialAdLoadingState;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;
import com.renvifen.core.R;

import java.util.List;

public class InterstitialAdNetworkControllerAdapter extends ModelDrivenListAdapter<InterstitialAdNetworkController, LinearLayout> {

    private static final String TAG = InterstitialAdNetworkControllerAdapter.class.getCanonicalName();

    public InterstitialAdNetworkControllerAdapter(Context context, List<? extends InterstitialAdNetworkController> items) {
        super(context, items, new ModelDrivenViewProviderImpl<InterstitialAdNetworkController, LinearLayout>() {
            @Override
            protected int[] defineLayouts() {
                return new int[] {
                        R.layout.harness_interstitial_ad_control_view
                };
            }

            @Override
            public int getLayout(InterstitialAdNetworkController interstitialAdNetworkController) {
                return R.layout.harness_interstitial_ad_control_view;
            }

            @Override
            public LinearLayout recycle(LayoutInflater inflater, View convertView, ViewGroup parent, InterstitialAdNetworkController interstitialAdNetworkController) {
                // The base recycle supplies the row view. Every property below is set again on
                // each call because a reused row still shows the previous controller's state.
                LinearLayout linearLayout = super.recycle(inflater, convertView, parent, interstitialAdNetworkController);

                Button button = (Button) linearLayout.findViewById(R.id.button);

                if (button != null) {
                    InterstitialAdLoadingState interstitialAdLoadingState = interstitialAdNetworkController.getInterstitialAdLoadingState();
                    // Worked cases: LOADING gives an invisible, disabled button; INIT gives a
                    // visible button labelled with the load string; any other state gives a
                    // visible button labelled with the show string. INVISIBLE keeps the button's
                    // space, so the row does not reflow while loading.
                    boolean visible = interstitialAdLoadingState != InterstitialAdLoadingState.LOADING;
                    int textResId = (interstitialAdLoadingState == InterstitialAdLoadingState.INIT
                                     ? R.string.harness_ads_load
                                     : R.string.harness_ads_show);

                    button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    button.setEnabled(visible);
                    button.setText(textResId);
                }

                CheckedTextView checkedTextView = (CheckedTextView) linearLayout.findViewById(R.id.checked_text_view);

                if (checkedTextView != null) {
                    Class<? extends CustomEventInterstitial> customEventInterstitialSubclass = interstitialAdNetworkController.getCustomEventInterstitialSubclass();

                    // The check state and alias label are set only when the controller reports a
                    // subclass; the alias is looked up from that class.
                    if (customEventInterstitialSubclass != null) {
                        boolean isActive = interstitialAdNetworkController.isActive();
                        checkedTextView.setChecked(isActive);

                        String interstitialAdNetworkAlias = AdNetworkClassNameAlias.aliasForInterstitialClass(customEventInterstitialSubclass);
                        checkedTextView.setText(interstitialAdNetworkAlias);
                    }

                }

                return linearLayout;
            }
        });

        // provider is inherited from ModelDrivenListAdapter. Listeners are keyed by view id and
        // receive the row's controller, so a click acts on that row's network without any position
        // bookkeeping.
        provider.withListener(R.id.button, new ItemAwareOnClickListener<InterstitialAdNetworkController>() {
            @Override
            public void onClick(InterstitialAdNetworkController interstitialAdNetworkController, View viewClicked, View encasingView) {
                interstitialAdNetworkController.cycle();
            }
        }).withListener(R.id.checked_text_view, new ItemAwareOnClickListener<InterstitialAdNetworkController>() {
            @Override
            public void onClick(InterstitialAdNetworkController interstitialAdNetworkController, View viewClicked, View encasingView) {
                interstitialAdNetworkController.toggleActive();
            }
        });
    }
}
