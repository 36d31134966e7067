/*
 * Builds a harness panel with a banner area, a config button, a load button and a list with one
 * BannerAdNetworkController per banner class known to AdNetworkClassNameAlias. The constructor
 * inflates the layout, wires the buttons, then builds the controllers and their list adapter. All
 * controllers share one delegate. On each controller update it shows that controller's ad view if
 * ready and redraws the list. The config button shows the current ad configuration in a dialog,
 * and the load button asks AdManager for a banner. destroy clears the banner area and destroys
 * every controller.
 */
package com.renvifen.core.ads.log.banner;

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
import com.mopub.mobileads.BannerAdNetworkController;
import com.mopub.mobileads.CustomEventBanner;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.modules.harness.LogEvent;
import com.renvifen.core.modules.harness.LogEventCategoryView;

import java.util.Collection;
import java.util.List;

public class BannerAdLogEventCategoryView extends LogEventCategoryView {

    private static final String TAG = BannerAdLogEventCategoryView.class.getCanonicalName();

    /**
     * Log events are ignored, since this panel's content comes from its buttons and controllers.
     */
    @Override
    public void onLogEvent(LogEvent logEvent) {
        // do nothing
    }

    private Button configButton;

    private Button loadButton;

    private RelativeLayout bannerContainerRelativeLayout;

    private ListView controlListView;
    private BaseAdapter controlListViewAdapter;

    /**
     * Filled once by setupControlListViewAdapter, and destroy walks it to release each controller.
     */
    private List<BannerAdNetworkController> bannerAdNetworkControllerList;

    /**
     * Kept for building the config dialog and constructing each controller.
     */
    private Context context;

    public BannerAdLogEventCategoryView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout's own root params are dropped and the explicit
        // FILL_PARENT params below decide the size.
        View view = layoutInflater.inflate(R.layout.harness_banner_ad_log_event_category_view, null);
        // If inflation yields null, no child view is found, nothing is wired and nothing is added
        // to this view.
        if (view != null) {

            configButton = (Button) view.findViewById(R.id.config_button);
            loadButton = (Button) view.findViewById(R.id.load_button);

            bannerContainerRelativeLayout = (RelativeLayout) view.findViewById(R.id.banner_container_relative_layout);

            setupOnClickListeners();
            controlListView = (ListView) view.findViewById(R.id.control_list_view);
            // Needs controlListView found first, because the adapter is attached to it here.
            setupControlListViewAdapter();

            RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            addView(view, layoutParams);
        }
    }

    @Override
    public void destroy() {
        // The displayed ad view is removed before its controller is destroyed.
        bannerContainerRelativeLayout.removeAllViews();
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
    }

    private void onConfigButtonPressed() {
        // String.valueOf turns a null configuration into the text "null" instead of throwing.
        String adConfigJsonText = String.valueOf(AdConfig.getCurrentConfiguration());
        new AlertDialog.Builder(context)
                .setMessage(adConfigJsonText)
                .setTitle(AdConfig.getCurrentAdConfigurationName())
                .show();
    }

    private void onLoadButtonPressed() {
        AdManager.loadBannerAd();
    }

    private void setupControlListViewAdapter() {
        // The keys of the class-to-alias map decide which networks get a controller, one
        // controller per key.
        Collection<Class<? extends CustomEventBanner>> customEventBannerSubclassList = AdNetworkClassNameAlias.mapFromBannerClassToAlias.keySet();
        // One delegate shared by every controller, so any network's update drives the same banner
        // area and list.
        final BannerAdNetworkController.Delegate delegate = new BannerAdNetworkController.Delegate() {
            @Override
            public void onBannerAdNetworkControllerUpdate(BannerAdNetworkController bannerAdNetworkController) {
                // Only a ready controller replaces the shown banner. An update that isn't ready
                // still falls through to refresh the list, so loading and active states redraw.
                if (bannerAdNetworkController.isAdReady()) {
                    View adView = bannerAdNetworkController.getAdView();
                    useAdView(adView);
                }

                // Uses controlListViewAdapter, which is only assigned below after all controllers
                // are built.
                controlListViewAdapter.notifyDataSetChanged();
            }
        };
        bannerAdNetworkControllerList = FP.map(new Function<Class<? extends CustomEventBanner>, BannerAdNetworkController>() {
            @Override
            public BannerAdNetworkController evaluate(Class<? extends CustomEventBanner> customEventBannerSubclass) {
                return new BannerAdNetworkController(context, customEventBannerSubclass, delegate);
            }

        }, customEventBannerSubclassList);
        controlListViewAdapter = new BannerAdNetworkControllerAdapter(context, bannerAdNetworkControllerList);
        controlListView.setAdapter(controlListViewAdapter);
    }

    private void teardownControlListViewAdapter() {
        // Each controller is destroyed, but the list itself is kept.
        for (BannerAdNetworkController bannerAdNetworkController : bannerAdNetworkControllerList) {
            bannerAdNetworkController.destroy();
        }
    }

    private void useAdView(View view) {
        // Clearing first keeps a single banner in the container, so the latest ready network's
        // view replaces any earlier one.
        bannerContainerRelativeLayout.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wrap-content params plus this rule center the ad at its own size within the container.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerContainerRelativeLayout.addView(view, layoutParams);
    }
}
