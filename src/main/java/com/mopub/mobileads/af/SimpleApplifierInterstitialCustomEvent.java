/*
 * Adapts the Applifier Impact SDK to MoPub as an interstitial custom event, and every event
 * instance shares one static SDK object. loadInterstitial reads mute and orientation flags from
 * the extras and registers this instance's listener with a static broadcast listener. It then
 * either creates the SDK or asks it whether campaigns are ready, and sets a 60 second timeout when
 * it must wait. The SDK reports only to the broadcast listener, which forwards each callback to
 * every registered instance listener; each of those reports load, failure or show to its own MoPub
 * listener and cancels its timeout. onInvalidate cancels the timeout and unregisters the instance
 * but leaves the SDK alive.
 */
package com.mopub.mobileads.af;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBAFInterstitialCustomEvent;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/*
** The intent of this class is to provide the barebones essentials for working
** with the Applifier Impact SDK while using the MoPub AdSDK.
*/

public class SimpleApplifierInterstitialCustomEvent extends CustomEventInterstitial {

    private static final String TAG = SimpleApplifierInterstitialCustomEvent.class.getCanonicalName();

    // timeout, if no campaigns found
    private static final long TIMEOUT_TIME_INTERVAL_MILLISECONDS = 60 * 1000; // 60 seconds
    /**
     * Created anew by each setupTimeoutTimer; a Handler built with no arguments runs on the looper
     * of the thread that built it.
     */
    private Handler timeoutHandler;
    /**
     * Reused across timers while non-null; teardownTimeoutTimer sets it back to null after
     * cancelling it.
     */
    private Runnable timeoutRunnable;

    // shared static variables for Applifier state
    private static ApplifierImpact applifierImpact;
    /**
     * Static, so a flag turned on by one instance applies to every later show; the extras loop
     * only ever sets these to true, never back to false.
     */
    private static boolean optionMute = false;
    private static boolean optionDeviceOrientation = false;

    // Applifier listener shared by all instances
    private static BroadcastDelegateApplifierImpactListener broadcastDelegateApplifierImpactListener;

    // MoPub listener for this instance
    private CustomEventInterstitialListener customEventInterstitialListener;

    // Applifier impactListener
    private InstanceApplifierImpactListener instanceApplifierImpactListener;

    // keys read from the MoPub local and server extras
    public static final String IMPACT_MOPUB_MUTE_OPTION = "muteSounds";                     // ie: {"muteSounds":"true"}
    public static final String IMPACT_MOPUB_ORIENTATION_OPTION = "deviceOrientation";       // ie: {"deviceOrientation":"true"}

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // saving the listener
        this.customEventInterstitialListener = customEventInterstitialListener;

        // Applifier needs an Activity to be initialized
        if(context instanceof Activity) {

            // A raw array lets the Object-valued local extras and the String-valued server extras
            // go through one loop. Only the string "true" turns an option on, since a Boolean
            // value never equals a String. For example, {"muteSounds":"true"} in either map sets
            // optionMute, while {"muteSounds":"false"} leaves it as it was.
            Map[] mapArray = new Map[2];

            // local and server extras
            mapArray[0] = localExtras;
            mapArray[1] = serverExtras;

            for( Map<String, String> map : mapArray ) {
                Set<String> keys = map.keySet();

                Iterator<String> it = keys.iterator();
                while( it.hasNext() ){
                    String key = it.next();

                    if(IMPACT_MOPUB_MUTE_OPTION.equals(key)) {
                        if("true".equals(map.get(IMPACT_MOPUB_MUTE_OPTION))) {
                            optionMute = true;
                        }
                    }
                    if(IMPACT_MOPUB_ORIENTATION_OPTION.equals(key)) {
                        if("true".equals(map.get(IMPACT_MOPUB_ORIENTATION_OPTION))) {
                            optionDeviceOrientation = true;
                        }
                    }
                }
            }

            // register this instance for the broadcast Applifier callbacks
            setupInstanceListener();

            // the shared ApplifierImpact is created only once
            boolean isAlreadyInitialized = (applifierImpact != null);
            // The listener is registered above before the SDK is created, so this instance already
            // receives the new SDK object's campaign callbacks; on a first load the result arrives
            // through those callbacks or through the timeout.
            if(!isAlreadyInitialized) {

                // if not init, we use the activity context from MoPub to init Applifier here
                applifierImpact = getApplifierImpact((Activity)context);

                // log internal load
                MoPubInterstitialAdLogger.logInternalLoadLogEvent(WBAFInterstitialCustomEvent.class);

                // setup scheduled fail if no events are provided by Applifier callback
                setupTimeoutTimer();

            } else {
                // if already init, we ask for ready status
                boolean isReadyToShowCampaigns = canShowCampaigns();

                // if the isCampaign callback happened already
                if(isReadyToShowCampaigns) {
                    // Campaigns are ready, so the load succeeds at once and no timeout is armed.
                    customEventInterstitialListener.onInterstitialLoaded();
                } else {
                    // listeners are there already but we're waiting for the isCampaign callback
                    setupTimeoutTimer();
                }

            }

        } else {
            // The SDK constructor takes an Activity, so any other context makes the load fail as a
            // configuration error.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    @Override
    protected void showInterstitial() {
        // Readiness is checked again at show time; this needs the shared SDK object that the first
        // Activity-based load created.
        boolean isReadyToShow = canShowCampaigns();

        if(isReadyToShow) {
            // A fresh options map for each show; noOfferScreen is always true, and the other two
            // follow the static flags.
            HashMap<String, Object> options = new HashMap<String, Object>();
            options.put("noOfferScreen", true);
            options.put("useDeviceOrientationForVideo", optionDeviceOrientation);
            options.put("muteVideoSounds", optionMute);
            applifierImpact.showImpact(options);
        } else {
            MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBAFInterstitialCustomEvent.class, "tried to show an ad, but cannot show campaigns.");
            // Here the failure goes to MoPubClient rather than to this instance's listener.
            MoPubClient.handleInterstitialAdFailure();
        }
    }

    @Override
    protected void onInvalidate() {
        // cleanup; the shared ApplifierImpact stays alive
        teardownTimeoutTimer();
        // Unregistering stops the broadcast listener from forwarding SDK callbacks to this
        // instance; the shared SDK object is kept.
        teardownInstanceListener();
        // Cleared last; the timeout runnable checks for null in case it still runs afterwards.
        customEventInterstitialListener = null;
    }

    /*
     * Helpers
     */

    private static ApplifierImpact getApplifierImpact(Activity activity) {

        // Only the first caller builds the SDK, and it gives the SDK the broadcast listener as its
        // one SDK-level listener.
        if (applifierImpact == null) {
            ApplifierImpact.setDebugMode(AdDataSource.getSharedInstance().isDebugMode());

            String appID = getApplifierId();
            IApplifierImpactListener applifierImpactListener = getBroadcastDelegateApplifierImpactListener();

            applifierImpact = new ApplifierImpact(activity, appID, applifierImpactListener);
        }

        return applifierImpact;
    }

    private static String getApplifierId() {
        return AdConfig.get(Applifier.class).getId();
    }

    private static BroadcastDelegateApplifierImpactListener getBroadcastDelegateApplifierImpactListener() {

        if(broadcastDelegateApplifierImpactListener == null) {
            broadcastDelegateApplifierImpactListener = new BroadcastDelegateApplifierImpactListener();
        }

        return  broadcastDelegateApplifierImpactListener;
    }

    private void setupTimeoutTimer() {
        // Each call makes a new Handler and posts the runnable to fire after 60000 ms.
        timeoutHandler = new Handler();
        timeoutRunnable = getTimeoutRunnable();
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_TIME_INTERVAL_MILLISECONDS);
    }

    private Runnable getTimeoutRunnable() {
        if(timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // The null check covers a run after onInvalidate has cleared the listener.
                    if(customEventInterstitialListener != null) {
                        customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                    }
                }
            };
        }

        return  timeoutRunnable;
    }

    private void teardownTimeoutTimer() {
        // Both must be set; after one teardown the runnable is null, so a second teardown does
        // nothing until a new timer is armed.
        if( timeoutHandler != null && timeoutRunnable != null ) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    private void setupInstanceListener() {
        // The listener is created once per instance, so register and unregister pass the same
        // object and the set can find it on removal.
        InstanceApplifierImpactListener instanceApplifierImpactListener = getInstanceApplifierImpactListener();
        BroadcastDelegateApplifierImpactListener.registerApplifierImpactListener(instanceApplifierImpactListener);
    }

    private void teardownInstanceListener() {
        InstanceApplifierImpactListener instanceApplifierImpactListener = getInstanceApplifierImpactListener();
        BroadcastDelegateApplifierImpactListener.unregisterApplifierImpactListener(instanceApplifierImpactListener);
    }

    private InstanceApplifierImpactListener getInstanceApplifierImpactListener() {
        if(instanceApplifierImpactListener == null) {
            instanceApplifierImpactListener = new InstanceApplifierImpactListener();
        }

        return instanceApplifierImpactListener;
    }

    private boolean canShowCampaigns() {
        return applifierImpact.canShowCampaigns();
    }

    /*
     * Internal classes
     */

    private class InstanceApplifierImpactListener implements IApplifierImpactListener {

        /**
         * Closing is not reported to MoPub by this adapter; only open, campaign success and fetch
         * failure are.
         */
        public void onImpactClose() {
        }

        public void onImpactOpen() {
            customEventInterstitialListener.onInterstitialShown();
        }

        public void onVideoStarted() {
        }

        public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        }

        public void onCampaignsAvailable() {
            // Every registered instance hears this broadcast, so each pending load succeeds and
            // cancels its own timeout.
            customEventInterstitialListener.onInterstitialLoaded();
            teardownTimeoutTimer();
        }

        public void onCampaignsFetchFailed() {
            // NO_FILL here, versus NETWORK_TIMEOUT from the timer, tells a fetch failure apart
            // from getting no answer.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            teardownTimeoutTimer();
        }
    }

    /**
     * This is the one SDK-level listener, and it fans each callback out to the static set of
     * registered instance listeners. Each override wraps its call in an action object, so a single
     * delegate method does the looping.
     */
    private static class BroadcastDelegateApplifierImpactListener implements IApplifierImpactListener {

        private interface ApplifierImpactListenerAction {
            public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener);
        }

        /**
         * Created on first registration; as a HashSet it keeps one entry for a listener registered
         * twice, and callbacks run in no fixed order.
         */
        private static Set<IApplifierImpactListener> sharedRegisteredApplifierImpactListenerSet;

        public BroadcastDelegateApplifierImpactListener() {
        }

        @Override
        public void onImpactClose() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onImpactClose();
                }
            });
        }

        @Override
        public void onImpactOpen() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onImpactOpen();
                }
            });
        }

        @Override
        public void onVideoStarted() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onVideoStarted();
                }
            });
        }

        @Override
        public void onVideoCompleted(final String rewardItemKey, final boolean skipped) {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onVideoCompleted(rewardItemKey, skipped);
                }
            });
        }

        @Override
        public void onCampaignsAvailable() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onCampaignsAvailable();
                }
            });
        }

        @Override
        public void onCampaignsFetchFailed() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onCampaignsFetchFailed();
                }
            });
        }

        /**
         * Holds the class lock while callbacks run. Looping over a copy lets a listener register
         * or unregister during its callback on the same thread, since the lock is reentrant,
         * without disturbing the loop. If nothing has registered yet, the set is null and nothing
         * runs.
         */
        private synchronized static void delegateApplifierImpactListenerAction(ApplifierImpactListenerAction applifierImpactListenerAction) {
            if(sharedRegisteredApplifierImpactListenerSet != null) {
                List<IApplifierImpactListener> applifierImpactListenerList = new ArrayList<IApplifierImpactListener>(sharedRegisteredApplifierImpactListenerSet);

                for( IApplifierImpactListener applifierImpactListener : applifierImpactListenerList ) {
                    applifierImpactListenerAction.runActionForApplifierImpactListener(applifierImpactListener);
                }
            }
        }

        @NotNull
        private synchronized static Set<IApplifierImpactListener> getSharedRegisteredApplifierImpactListenerSet() {
            if(sharedRegisteredApplifierImpactListenerSet == null) {
                sharedRegisteredApplifierImpactListenerSet = new HashSet<IApplifierImpactListener>();
            }

            return sharedRegisteredApplifierImpactListenerSet;
        }

        /**
         * Every access to the set goes through these synchronized static methods, which share the
         * class lock.
         */
        private synchronized static void registerApplifierImpactListener(@NotNull IApplifierImpactListener applifierImpactListener) {
            Set<IApplifierImpactListener> sharedRegisteredApplifierImpactListenerSet = getSharedRegisteredApplifierImpactListenerSet();
            sharedRegisteredApplifierImpactListenerSet.add(applifierImpactListener);
        }

        private synchronized static void unregisterApplifierImpactListener(@NotNull IApplifierImpactListener applifierImpactListener) {
            Set<IApplifierImpactListener> sharedRegisteredApplifierImpactListenerSet = getSharedRegisteredApplifierImpactListenerSet();
            sharedRegisteredApplifierImpactListenerSet.remove(applifierImpactListener);
        }
    }

}
