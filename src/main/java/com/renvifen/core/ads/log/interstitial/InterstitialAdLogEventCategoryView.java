/*
 * A debug harness panel for interstitial ads. It inflates a layout holding four buttons and a
 * list, wires the buttons to AdManager's load, late-precache and show calls and to a dialog
 * showing the current ad configuration, and fills the list with one
 * InterstitialAdNetworkController per custom-event interstitial class keyed in
 * AdNetworkClassNameAlias. All controllers share one delegate that refreshes the list adapter when
 * a controller reports an update. destroy() releases the controllers built during construction, so
 * it belongs at the end of the panel's life.
 */
package com.renvifen.core.ads.log.interstitial;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mopub.mobileads.AdNetworkClassNameAlias;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InterstitialAdNetworkController;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.modules.harness.LogEvent;
import com.renvifen.core.modules.harness.LogEventCategoryView;

import java.util.Collection;
import java.util.List;

/**
 * The view is built entirely in the constructor; if inflation yields null, no widgets are looked
 * up, no listeners are set and nothing is added to this view.
 */
public class InterstitialAdLogEventCategoryView extends LogEventCategoryView {

    private static final String TAG = InterstitialAdLogEventCategoryView.class.getCanonicalName();

    private Context context;

    private Button configButton;
    private Button loadButton;
    private Button cacheButton;
    private Button showButton;

    private ListView controlListView;
    private BaseAdapter controlListViewAdapter;
    private List<InterstitialAdNetworkController> interstitialAdNetworkControllerList;

    public InterstitialAdLogEventCategoryView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so the root's XML layout params are not
        // applied; the MATCH_PARENT params supplied when adding it below stand in for them.
        View rootView = layoutInflater.inflate(R.layout.harness_interstitial_ad_log_event_category_view, null);

        if (rootView != null) {
            configButton = (Button) rootView.findViewById(R.id.config_button);
            loadButton = (Button) rootView.findViewById(R.id.load_button);
            cacheButton = (Button) rootView.findViewById(R.id.cache_button);
            showButton = (Button) rootView.findViewById(R.id.show_button);

            setupOnClickListeners();

            controlListView = (ListView) rootView.findViewById(R.id.control_list_view);

            // Must follow the list lookup above, because the adapter setup calls setAdapter on
            // controlListView.
            setupControlListViewAdapter();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(rootView, layoutParams);
        }

    }

    @Override
    public void onLogEvent(LogEvent logEvent) {

    }

    @Override
    public void destroy() {
        teardownControlListViewAdapter();
    }

    private void setupOnClickListeners() {

        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfigButtonPressed();
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoadButtonPressed();
            }
        });

        cacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCacheButtonPressed();
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowButtonPressed();
            }
        });

    }

    private void onConfigButtonPressed() {
        // String.valueOf turns a null configuration into the text "null" rather than passing null
        // to the dialog.
        String adConfigJsonText = String.valueOf(AdConfig.getCurrentConfiguration());
        (new AlertDialog.Builder(context)).setMessage(adConfigJsonText).setTitle(AdConfig.getCurrentAdConfigurationName()).show();
    }

    private void onLoadButtonPressed() {
        AdManager.loadInterstitialAd();
    }

    private void onCacheButtonPressed() {
        AdManager.latePrecacheInterstitialAd();
    }

    private void onShowButtonPressed() {
        AdManager.showInterstitialAd();
    }

    // Control List Adapter

    private void setupControlListViewAdapter() {
        // The keys of the class-to-alias map decide which networks get a row; each key is mapped
        // below to its own controller.
        Collection<Class<? extends CustomEventInterstitial>> customEventInterstitialSubclassList = AdNetworkClassNameAlias.mapFromInterstitialClassToAlias.keySet();

        // One delegate is shared by every controller. The null check matters because the
        // controllers are created before the adapter is assigned, so an update raised during their
        // construction would otherwise call notifyDataSetChanged on null.
        InterstitialAdNetworkController.Delegate delegate = new InterstitialAdNetworkController.Delegate() {
            @Override
            public void onInterstitialAdNetworkControllerUpdate(InterstitialAdNetworkController interstitialAdNetworkController) {
                if (controlListViewAdapter != null) {
                    controlListViewAdapter.notifyDataSetChanged();
                }
            }
        };

        interstitialAdNetworkControllerList = FP.map(new Function<Class<? extends CustomEventInterstitial>, InterstitialAdNetworkController>() {
            @Override
            public InterstitialAdNetworkController evaluate(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass) {
                return new InterstitialAdNetworkController(context, customEventInterstitialSubclass, delegate);
            }
        }, customEventInterstitialSubclassList);

        // The adapter reads the same list the delegate refreshes, so controller state changes show
        // up on the next redraw.
        controlListViewAdapter = new InterstitialAdNetworkControllerAdapter(context, interstitialAdNetworkControllerList);
        controlListView.setAdapter(controlListViewAdapter);
    }

    /**
     * Destroys each controller created in setup; the adapter stays attached to the list.
     */
    private void teardownControlListViewAdapter() {
        for (InterstitialAdNetworkController interstitialAdNetworkController : interstitialAdNetworkControllerList) {
            interstitialAdNetworkController.destroy();
        }
    }
}
