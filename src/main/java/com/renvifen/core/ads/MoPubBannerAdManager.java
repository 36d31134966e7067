/*
 * Keeps one banner slot, a FrameLayout container, that holds either a MoPubView or a failover view
 * supplied by MoPub's banner failover manager. A MoPub failure starts failover through
 * MoPubClient; a loaded failover view is shown for 30 seconds and a failed one returns at once,
 * after which a posted runnable retries MoPub. A successful MoPub load swaps the MoPubView back in
 * and ends failover. The delegate hears once about the first banner attempt, loaded or failed.
 * removeBanner destroys the MoPubView and placeBanner rebuilds it, so the container itself
 * outlives both.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.AbstractBannerFailoverManager;
import com.mopub.mobileads.Log;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class MoPubBannerAdManager
{
    private static final String TAG = MoPubBannerAdManager.class.getCanonicalName();
    /**
     * 30 × 1000 = 30000 ms that a loaded failover banner stays before MoPub is tried again.
     */
    private static final long kMoPubViewRestartTimeInMilliseconds = 30L * 1000L;

    private Activity activity;
    private MoPubView moPubView;
    MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate;
    /**
     * Set when failover starts and cleared only by a MoPub load, so further failures during
     * failover do not start another one.
     */
    private boolean isFailingOver = false;
    @Nullable private Date adLoadStartTime = null;
    /**
     * Guards the delegate call so it fires once, for whichever comes first of the first load or
     * the first failure.
     */
    private boolean hasTriedToLoadFirstAd;
    private View bannerFailoverView;
    private FrameLayout containerFrameLayout;
    private Runnable moPubViewRestartRunnable;
    private Handler moPubViewRestartHandler;

    public MoPubBannerAdManager( Activity activity, MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate )
    {
        this.moPubBannerAdManagerDelegate = moPubBannerAdManagerDelegate;
        this.hasTriedToLoadFirstAd = false;
        this.bannerFailoverView = null;

        // Created before initialize, since useMoPubView there adds the new MoPubView into this
        // container.
        this.containerFrameLayout = new FrameLayout(activity);

        initialize( activity );

        this.moPubViewRestartRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("returning from failover");

                loadBannerAd();
            }
        };
        // A Handler built without a looper uses the looper of the constructing thread, so this
        // constructor must run on a thread that has one, such as the UI thread.
        this.moPubViewRestartHandler = new Handler();
    }

    /**
     * Builds a new MoPubView for the activity, puts it in the container, wires its load and fail
     * callbacks and starts the first load.
     */
    void initialize(Activity activity)
    {
        this.activity = activity;
        this.moPubView = new MoPubView( activity );

        this.useMoPubView();

        String moPubBannerAdUnit = MoPubClient.getMoPubBannerAdUnit();

        this.moPubView.setAdUnitId( moPubBannerAdUnit );
        MoPubKeywords moPubKeywords = new MoPubKeywords();
        this.moPubView.setKeywords( moPubKeywords.toString() );
        this.moPubView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded(MoPubView m) {
                handleBannerLoaded();
            }
        });
        this.moPubView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
            @Override
            public void OnAdFailed(MoPubView m) {
                handleBannerFailed();
            }
        });

        loadBannerAd();
    }

    public Activity getActivity()
    {
        return this.activity;
    }

    /**
     * When ads are disabled this only hides the container; the null check covers a restart
     * runnable firing after removeBanner has destroyed the view.
     */
    public void loadBannerAd()
    {
        if ( !MoPubClient.adsEnabled() )
        {
            hideBannerAdView();
        }

        else if (this.moPubView != null) {
            // Kept for the load time written by the loaded and failed handlers.
            this.adLoadStartTime = new Date();
            MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("load banner");

            this.moPubView.loadAd();
        }
    }

    public ViewGroup getBannerAdView()
    {
        return this.containerFrameLayout;
    }

    public void hideBannerAdView()
    {
        this.containerFrameLayout.setVisibility(View.GONE);
    }

    public void placeBanner(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams)
    {
        this.activity = activity;

        if ( moPubView == null )
        {
            initialize(activity);
        }

        // addView throws if the container still has a parent, so it is taken out of the old one
        // (which may be an activity's content view, whose other children stay).
        ViewGroup currentParent = (ViewGroup) containerFrameLayout.getParent();

        if (currentParent != null)
        {
            currentParent.removeView(containerFrameLayout);
        }

        parent.addView(containerFrameLayout, layoutParams);
    }

    /**
     * A null parent leaves everything in place; otherwise the view is destroyed and the next
     * placeBanner builds a new one through initialize.
     */
    public void removeBanner(ViewGroup parent)
    {
        if ( parent != null )
        {
            try
            {
                parent.removeView(containerFrameLayout);
                // Empties the container too, so a later initialize can add a new MoPubView to it.
                containerFrameLayout.removeAllViews();
            }

            catch (IllegalArgumentException e)
            {
            }

            this.activity = null;

            if ( this.moPubView != null ) this.moPubView.destroy();

            this.moPubView = null;
        }
    }

    private void handleBannerLoaded()
    {
        Date adLoadEndTime = new Date();

        // Example: a start 1000 ms and an end 1350 ms since the epoch log "banner ad loaded
        // (350ms)"; with no recorded start the time is 0.
        MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("banner ad loaded ("
                + (adLoadStartTime != null ? adLoadEndTime.getTime() - adLoadStartTime.getTime() : 0)
                + "ms)");

        Log.d("MoPub", "MoPubBannerAdManager: in OnAdLoaded.");
        // Swaps the MoPubView back in, replacing any failover view.
        this.useMoPubView();
        isFailingOver = false;

        if ( !hasTriedToLoadFirstAd )
        {
            Log.d("MoPub", "MoPubBannerAdManager: first banner ad loaded.");
            hasTriedToLoadFirstAd = true;
            moPubBannerAdManagerDelegate.onTriedToLoadFirstBanner();
        }
    }

    private void handleBannerFailed()
    {
        Date adLoadEndTime = new Date();
        long adLoadTimeInMilliseconds = 0;

        if (adLoadStartTime != null)
        {
            adLoadTimeInMilliseconds = adLoadEndTime.getTime() - adLoadStartTime.getTime();
        }

        MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("banner ad failed (" + adLoadTimeInMilliseconds + "ms)");
        Log.d("MoPub","MoPubBannerAdManager: in OnAdFailed.");
        if ( isFailingOver )
        {
            Log.d("MoPub", "Not failing over again!");
        }

        else
        {
            isFailingOver = true;

            MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("triggering failover");

            // MoPubClient takes the failure from here; the failover result comes back through the
            // listener from getBannerFailoverListener.
            MoPubClient.handleBannerAdFailure();

            if (!hasTriedToLoadFirstAd) {
                Log.d("MoPub", "MoPubBannerAdManager: first banner ad failed to load.");
                hasTriedToLoadFirstAd = true;
                moPubBannerAdManagerDelegate.onTriedToLoadFirstBanner();
            }
        }
    }

    /**
     * Does nothing while ads are disabled; removeAllViews first drops whichever view the container
     * held, so re-adding the same MoPubView does not find it already attached there.
     */
    private void useMoPubView()
    {
        if ( MoPubClient.adsEnabled() )
        {
            try
            {
                containerFrameLayout.removeAllViews();

                if ( this.moPubView != null )
                {
                    ViewGroup.LayoutParams moPubViewLayoutParams = getContainedViewLayoutParams();

                    containerFrameLayout.addView( this.moPubView, moPubViewLayoutParams );
                }
            }

            catch (Exception e)
            {
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent(e.getMessage());
                Log.e( TAG, "Error trying to use MoPub View.", e );
            }
        }
    }

    /**
     * Same swap as useMoPubView but for the failover view; with no failover view stored the
     * container is left empty.
     */
    private void useBannerFailoverView()
    {
        if ( MoPubClient.adsEnabled() )
        {
            try
            {
                containerFrameLayout.removeAllViews();

                if ( this.bannerFailoverView != null )
                {
                    ViewGroup.LayoutParams bannerFailoverViewLayoutParams = getContainedViewLayoutParams();

                    containerFrameLayout.addView( this.bannerFailoverView, bannerFailoverViewLayoutParams );
                }
            }

            catch (Exception e)
            {
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent(e.getMessage());
                Log.e( TAG, "Error trying to use failover View.", e );
            }
        }
    }

    /**
     * A new params object on each call; the contained view fills the container and sits
     * bottom-centred.
     */
    private ViewGroup.LayoutParams getContainedViewLayoutParams()
    {
        FrameLayout.LayoutParams containedViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        containedViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        return containedViewLayoutParams;
    }

    public AbstractBannerFailoverManager.BannerFailoverListener getBannerFailoverListener()
    {
        return new AbstractBannerFailoverManager.BannerFailoverListener() {
            @Override
            public void bannerFailoverLoaded(View bannerFailoverView) {
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("failover banner loaded");

                MoPubBannerAdManager.this.bannerFailoverView = bannerFailoverView;

                MoPubBannerAdManager.this.useBannerFailoverView();

                // A loaded failover view is kept for 30000 ms before MoPub is retried.
                setupMoPubViewRestartHandler(kMoPubViewRestartTimeInMilliseconds);
            }

            @Override
            public void bannerFailoverFailed(MoPubErrorCode moPubErrorCode) {
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("failover banner failed");

                MoPubBannerAdManager.this.useMoPubView();

                // A delay of 0 retries MoPub on the handler's next pass, since no failover view is
                // available.
                setupMoPubViewRestartHandler(0);
            }
        };
    }

    private void setupMoPubViewRestartHandler(long moPubViewRestartTimeInMilliseconds)
    {
        // Clearing any pending run first keeps at most one restart queued, so repeated failover
        // callbacks replace it rather than add more loads.
        this.moPubViewRestartHandler.removeCallbacks(this.moPubViewRestartRunnable);
        this.moPubViewRestartHandler.postDelayed(this.moPubViewRestartRunnable, moPubViewRestartTimeInMilliseconds);
    }

    public interface MoPubBannerAdManagerDelegate
    {
        public void onTriedToLoadFirstBanner();
    }
}
