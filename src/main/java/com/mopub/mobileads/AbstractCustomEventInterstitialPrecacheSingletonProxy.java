/*
 * Wraps a network's CustomEventInterstitial so that one shared precacher per proxy subclass holds
 * the real ad, letting loadInterstitial, showInterstitial and onInvalidate calls on any proxy
 * instance reuse an ad loaded earlier. initializeWithActivity stores the activity that later
 * precacher loads use, and loads the configured startup networks one after another, each starting
 * when the previous one loads or fails. A static map lazily creates a
 * CustomEventInterstitialPrecacher for each proxy subclass on first use, building a throwaway
 * proxy instance to learn the underlying class. The precacher moves through INIT, LOADING, LOADED
 * and FAILED. A load request either replays a finished result or starts a load, and showing or a
 * consumed failure resets it, optionally starting the next load at once.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.cydero.ads.ClassUtils;
import com.cydero.ads.interstitial.InterstitialAdLoadingState;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.config.InterstitialPrecacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * This extension of CustomEventInterstitial also manages precaching the network ad when
 * the app is launched.  It is not, however, a singleton.  Enforcement of the singleton
 * aspect follows the implementations.
 */
public abstract class AbstractCustomEventInterstitialPrecacheSingletonProxy extends CustomEventInterstitial {

    private static final String TAG = AbstractCustomEventInterstitialPrecacheSingletonProxy.class.getCanonicalName();

    /**
     * Shared by every proxy and precacher: set by initializeWithActivity and passed as the context
     * to each underlying load a precacher starts; it stays null until that call.
     */
    private static Activity activity = null;

    /**
     * Class whose canonical name is matched against the config's next-ad precache list, and which
     * is named in this proxy's precacher lifecycle logs.
     */
    public abstract Class<? extends CustomEventInterstitial> getApparentClass();

    /**
     * Concrete network class the precacher instantiates afresh for each load to do the real
     * loading and showing.
     */
    public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();

    /**
     * Initializes precaching for those networks listed in the AdConfig.InterstitialPrecacher object.
     */
    public static void initializeWithActivity(Activity activity) {
        
        // Stored before the config check so precacher loads have an activity even when no startup
        // precache is configured.
        AbstractCustomEventInterstitialPrecacheSingletonProxy.activity = activity;

        InterstitialPrecacher interstitialPrecacher = AdConfig.get(InterstitialPrecacher.class);
        // Without an InterstitialPrecacher in the config there is no startup precaching, though
        // the activity is still kept.
        if (interstitialPrecacher == null) {
            return;
        }
        List<String> initialPrecacheNetworkClassNames = interstitialPrecacher.getInitialPrecacheNetworkClassNames();

        // Queue of instances waiting to load after the first one; the listener below drains it
        // from the front.
        final List<CustomEventInterstitial> customEventInterstitialList = new ArrayList<>();

        // The same two empty maps are passed to every startup load.
        final Map<String, Object> localExtras = new HashMap<>();
        final Map<String, String> serverExtras = new HashMap<>();

        // One listener serves the whole chain: whether an ad loads or fails, the next queued
        // instance starts, so loads run one at a time in config order. Example with names A, B, C:
        // A is loaded after the loop, A's result starts B, B's result starts C, and C's result
        // finds the queue empty and logs completion.
        CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener = new CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded()
            {
                loadNextAd();
            }
            
            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode)
            {
                loadNextAd();
            }

            // Removes the head of the queue before loading it, so each instance is loaded once,
            // and passes this same listener so its result continues the chain. Chained loads take
            // their activity from MoPubClient rather than the stored field.
            private void loadNextAd() {
                if (customEventInterstitialList.size() > 0) {
                    
                    MoPubInterstitialAdLogger.logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType.PROXY_LIFECYCLE, "loading next precache ad");
                    
                    CustomEventInterstitial customEventInterstitial = customEventInterstitialList.get(0);
                    customEventInterstitialList.remove(0);
                    customEventInterstitial.loadInterstitial(MoPubClient.getInterstitialAdActivity(), this, localExtras, serverExtras);
                }
                else
                    MoPubInterstitialAdLogger.logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType.PROXY_LIFECYCLE, "done with ad precache");
            }
            
            // Show, click, leave and dismiss events are ignored; startup precaching only loads.
            @Override
            public void onInterstitialShown()
            {
                
            }

            @Override
            public void onInterstitialClicked()
            {
                
            }

            @Override
            public void onLeaveApplication()
            {
                
            }

            @Override
            public void onInterstitialDismissed()
            {
                
            }
        };


        // The first instance created is loaded directly after the loop; every later one goes to
        // the queue.
        CustomEventInterstitial initialCustomEventInterstitial = null;
        for (String initialPrecacheNetworkClassName : initialPrecacheNetworkClassNames)
        {
            Timber.d("performing initial precache for network with class name %s", initialPrecacheNetworkClassName);
            try 
            {
                // A name that cannot be resolved is printed and skipped, and an instance that
                // ClassUtils returns as null is skipped too, so the chain holds only created
                // instances.
                Class<? extends CustomEventInterstitial> customEventInterstitialSubclass = Class.forName(initialPrecacheNetworkClassName).asSubclass(CustomEventInterstitial.class);
                CustomEventInterstitial customEventInterstitialSubclassInstance = ClassUtils.createInstance(customEventInterstitialSubclass);
                
                if (customEventInterstitialSubclassInstance != null)
                {
                    if (initialCustomEventInterstitial == null)
                        initialCustomEventInterstitial = customEventInterstitialSubclassInstance;
                    else
                        customEventInterstitialList.add(customEventInterstitialSubclassInstance);
                    MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(customEventInterstitialSubclass, "precache loading first ad");
                }

            } 
            catch (ClassNotFoundException e) 
            {
                e.printStackTrace();
            }
        }
        
        // Nothing starts when no name produced an instance, including when the list is empty.
        if (initialCustomEventInterstitial != null)
            initialCustomEventInterstitial.loadInterstitial(activity, customEventInterstitialListener, localExtras, serverExtras);
    }


   // ************************************************ MANAGING NETWORK-SPECIFIC PRECACHES ************************************************
    // This is the precache manager, which maintains a reference to each 
    // subclass's corresponding precache.
    private static Map<Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>, CustomEventInterstitialPrecacher> abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers = null;
    /**
     * Lazily creates the map on first access; it holds one precacher per proxy subclass, shared by
     * all instances of that subclass.
     */
    private static Map<Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>, CustomEventInterstitialPrecacher> getAbstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers() {
        if (abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers == null)
            abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers = new HashMap<>();

        return abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers;
    }
    
    /**
     * Returns the subclass's precacher, creating it on first request. Creation needs a temporary
     * instance of the subclass to read its underlying class; if ClassUtils cannot create one, null
     * is returned and nothing is stored, so the next call tries again.
     */
    @Nullable
    private static CustomEventInterstitialPrecacher getCustomEventInterstitialPrecacherForAbstractCustomEventInterstitialPrecacheSingletonProxySubclass(Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy> abstractCustomEventInterstitialPrecacheSingletonProxySubclass) {
        Map<Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>, CustomEventInterstitialPrecacher> abstractCustomEventInterstitialPrecacheSingletonProxyToCustomEventInterstitialPrecachers =
                getAbstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers();

        if (!abstractCustomEventInterstitialPrecacheSingletonProxyToCustomEventInterstitialPrecachers.containsKey(abstractCustomEventInterstitialPrecacheSingletonProxySubclass)) {

            AbstractCustomEventInterstitialPrecacheSingletonProxy abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance = ClassUtils.createInstance(abstractCustomEventInterstitialPrecacheSingletonProxySubclass);
            if (abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance == null) {
                return null;
            }

            Class<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclass = abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance.getUnderlyingCustomEventInterstitialSubclass();
            CustomEventInterstitialPrecacher customEventInterstitialPrecacher = new CustomEventInterstitialPrecacher( abstractCustomEventInterstitialPrecacheSingletonProxySubclass, underlyingCustomEventInterstitialSubclass);
            abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers.put(abstractCustomEventInterstitialPrecacheSingletonProxySubclass, customEventInterstitialPrecacher);
        }

        return abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers.get(abstractCustomEventInterstitialPrecacheSingletonProxySubclass);
    }

    /**
     * Keyed by the runtime class, so two different subclasses never share a precacher.
     */
    private CustomEventInterstitialPrecacher getCustomEventInterstitialPrecacher() {
        return getCustomEventInterstitialPrecacherForAbstractCustomEventInterstitialPrecacheSingletonProxySubclass(getClass());
    }


    // ************************************************ LOADING A PRECACHED NATIVE SDK AD ************************************************

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Locks the shared precacher so the listener swap and the state check happen together;
        // this is the same monitor the precacher's synchronized state getter and setter use.
        CustomEventInterstitialPrecacher customEventInterstitialPrecacher = getCustomEventInterstitialPrecacher();
        synchronized (customEventInterstitialPrecacher) {
            // The latest caller's listener replaces any earlier one, so only it hears the result
            // of a load already in progress.
            customEventInterstitialPrecacher.setLoadingCustomEventInterstitialListener(customEventInterstitialListener);

            InterstitialAdLoadingState interstitialAdLoadingState= customEventInterstitialPrecacher.getInterstitialAdLoadingState();
            

            // INIT starts a real load whose result reaches the listener through the precacher;
            // LOADED answers at once from the cached ad; FAILED replays the stored error; LOADING
            // falls to default and waits for the pending callback.
            switch(interstitialAdLoadingState) {
                case INIT:
                    customEventInterstitialPrecacher.load(localExtras, serverExtras);
                    break;
                case LOADED:
                    customEventInterstitialListener.onInterstitialLoaded();
                    break;
                case FAILED:
                    MoPubErrorCode moPubErrorCode = customEventInterstitialPrecacher.getMoPubErrorCode();
                    customEventInterstitialListener.onInterstitialFailed(moPubErrorCode);
                    // Reset after reporting so the failure is delivered once; it may also begin a
                    // fresh load when next-ad precaching is on.
                    customEventInterstitialPrecacher.reset();
                    break;
                default:
                    break;
            }
        }
    }

    // ************************************************ SHOWING A PRECACHED NATIVE SDK AD ************************************************

    @Override
    protected void showInterstitial() {
        // Delegates to the shared precacher, which shows only when its ad is LOADED.
        getCustomEventInterstitialPrecacher().show();
    }



    // ************************************************ INVALIDATING A PRECACHED NATIVE SDK AD ************************************************

    @Override
    protected void onInvalidate() {
        // Invalidates only the instance set aside by the last reset, not the ad currently loading
        // or loaded.
        getCustomEventInterstitialPrecacher().invalidate();
    }


    // ************************************************ PRECACHE BEHAVIOR ************************************************
    private static class CustomEventInterstitialPrecacher
    {
        /**
         * Instance for the current load, replaced by each load call.
         */
        private CustomEventInterstitial underlyingCustomEventInterstitial;
        /**
         * Instance set aside by reset and destroyed by the next invalidate.
         */
        private CustomEventInterstitial staleCustomEventInterstitial;
        /**
         * Current phase; INIT means no load has started or the last result has been consumed.
         */
        private InterstitialAdLoadingState loadingState;
        /**
         * Error from the latest failed load, replayed when a caller finds the state FAILED.
         */
        private MoPubErrorCode moPubErrorCode;
        /**
         * Caller waiting for the load result; it becomes the showing listener when the ad is
         * shown.
         */
        private CustomEventInterstitialListener loadingCustomEventInterstitialListener;
        /**
         * Receives shown, clicked, leave and dismissed events for the ad on screen.
         */
        private CustomEventInterstitialListener showingCustomEventInterstitialListener;
        private Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy> abstractCustomEventInterstitialPrecacheSingletonProxySubclass;
        private Class<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclass;
        private Class<? extends CustomEventInterstitial> apparentClass;
        /**
         * Single listener handed to every underlying load; it records load results in the state
         * and forwards display events.
         */
        private CustomEventInterstitialListener underlyingCustomEventInterstitialListener;
        /**
         * True when the apparent class's canonical name is in the next-ad list; reset then starts
         * a new load straight away.
         */
        private boolean shouldPrecacheNextAd;
        
        
        // ************************************************ INITIALIZING THE PRECACHE ************************************************
        // This looks up the apparent class and the next-ad precache setting for the given
        // proxy subclass and sets up the result listener
        private CustomEventInterstitialPrecacher(Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy> abstractCustomEventInterstitialPrecacheSingletonProxySubclass, Class<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclass) {
            underlyingCustomEventInterstitial = null;
            staleCustomEventInterstitial = null;
            loadingState = InterstitialAdLoadingState.INIT;
            moPubErrorCode = null;
            loadingCustomEventInterstitialListener = null;
            showingCustomEventInterstitialListener = null;

            this.abstractCustomEventInterstitialPrecacheSingletonProxySubclass = abstractCustomEventInterstitialPrecacheSingletonProxySubclass;
            this.underlyingCustomEventInterstitialSubclass = underlyingCustomEventInterstitialSubclass;

            // A throwaway proxy instance supplies apparentClass; if it cannot be created,
            // apparentClass stays null and next-ad precaching is off.
            AbstractCustomEventInterstitialPrecacheSingletonProxy abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance = ClassUtils.createInstance(abstractCustomEventInterstitialPrecacheSingletonProxySubclass);

            InterstitialPrecacher interstitialPrecacher = AdConfig.get(InterstitialPrecacher.class);

            if (abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance != null) {
                apparentClass = abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance.getApparentClass();

                List<String> nextAdPrecacheNetworkClassNames = interstitialPrecacher.getNextAdPrecacheNetworkClassNames();
                // For example, if the list holds the apparent class's canonical name, each show or
                // consumed failure immediately starts loading a replacement ad.
                shouldPrecacheNextAd = nextAdPrecacheNetworkClassNames.contains(apparentClass.getCanonicalName());
            } else {
                shouldPrecacheNextAd = false;
            }

            underlyingCustomEventInterstitialListener = new CustomEventInterstitialListener() {

                @Override
                public void onInterstitialLoaded() {
                    // State is set before notifying, so a caller checking state inside the
                    // callback sees LOADED. With no waiting listener the state alone records the
                    // result for the next loadInterstitial to report.
                    setInterstitialAdLoadingState(InterstitialAdLoadingState.LOADED);
                    if (loadingCustomEventInterstitialListener != null) {
                        MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(apparentClass, "precache ad loaded");
                        loadingCustomEventInterstitialListener.onInterstitialLoaded();
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubErrorCode moPubErrorCode) {
                    // With a waiting listener, the error is delivered and the state returns to
                    // INIT so the next request loads again; with none, FAILED and the code stay
                    // for the next loadInterstitial to replay.
                    CustomEventInterstitialPrecacher.this.moPubErrorCode = moPubErrorCode;
                    setInterstitialAdLoadingState(InterstitialAdLoadingState.FAILED);
                    if (loadingCustomEventInterstitialListener != null) {
                        MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(apparentClass, "precache ad failed");
                        loadingCustomEventInterstitialListener.onInterstitialFailed(CustomEventInterstitialPrecacher.this.moPubErrorCode);
                        setInterstitialAdLoadingState(InterstitialAdLoadingState.INIT);
                    }
                }

                // Display events go only to the listener of the proxy that showed the ad, and are
                // dropped before any show.
                @Override
                public void onInterstitialShown() {
                    if (showingCustomEventInterstitialListener != null)
                        showingCustomEventInterstitialListener.onInterstitialShown();
                }

                @Override
                public void onInterstitialClicked() {
                    if (showingCustomEventInterstitialListener != null)
                        showingCustomEventInterstitialListener.onInterstitialClicked();
                }

                @Override
                public void onLeaveApplication() {
                    if (showingCustomEventInterstitialListener != null)
                        showingCustomEventInterstitialListener.onLeaveApplication();
                }

                @Override
                public void onInterstitialDismissed() {
                    if (showingCustomEventInterstitialListener != null)
                        showingCustomEventInterstitialListener.onInterstitialDismissed();
                }
            };
        }



        // ************************************************ GETTERS AND SETTERS ************************************************

        private synchronized InterstitialAdLoadingState getInterstitialAdLoadingState() {
            // Synchronized on the precacher, the monitor loadInterstitial also locks, so state
            // reads and writes from ad callbacks are ordered with load requests.
            return loadingState;
        }

        private synchronized void setInterstitialAdLoadingState(InterstitialAdLoadingState interstitialAdLoadingState) {
            loadingState = interstitialAdLoadingState;
        }

        private MoPubErrorCode getMoPubErrorCode() {
            return moPubErrorCode;
        }

        private void setLoadingCustomEventInterstitialListener(CustomEventInterstitialListener loadingCustomEventInterstitialListener) {
            this.loadingCustomEventInterstitialListener = loadingCustomEventInterstitialListener;
        }

        private void setShowingCustomEventInterstitialListener(CustomEventInterstitialListener showingCustomEventInterstitialListener) {
            this.showingCustomEventInterstitialListener = showingCustomEventInterstitialListener;
        }



        // ************************************************ CONSTRUCTING NEW NATIVE SDK AD ************************************************

        public void reset() {
            // Keeps the consumed instance so the next invalidate can destroy it, then returns to
            // INIT; with next-ad precaching on, a load begins at once with empty extras.
            staleCustomEventInterstitial = underlyingCustomEventInterstitial;
            setInterstitialAdLoadingState(InterstitialAdLoadingState.INIT);

            // THIS ASSUMES THAT WE ARE USING CACHING
            if (shouldPrecacheNextAd)
                load(new HashMap<String, Object>(), new HashMap<String, String>());
        }

        /**
         * Creates a fresh underlying instance for every load and loads it against the activity
         * stored by initializeWithActivity. If ClassUtils yields null, the state is left unchanged
         * and no callback fires.
         */
        public void load(Map<String, Object> localExtras, Map<String, String> serverExtras) {
            underlyingCustomEventInterstitial = ClassUtils.createInstance(underlyingCustomEventInterstitialSubclass);

            // if the ad server wants us to not precache this ad type,
            // we'll only actually create and precache an interstitial
            // at the time we receive a loadInterstitial message.
            if (underlyingCustomEventInterstitial != null) {
                MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(apparentClass, "precache loading ad");
                setInterstitialAdLoadingState(InterstitialAdLoadingState.LOADING);
                underlyingCustomEventInterstitial.loadInterstitial(activity, underlyingCustomEventInterstitialListener, localExtras, serverExtras);
            }
        }

        /**
         * Shows only in LOADED; any other state logs an error and leaves everything unchanged.
         */
        public void show() {
            // no point in trying to show anything that isn't loaded yet...
            if (getInterstitialAdLoadingState() != InterstitialAdLoadingState.LOADED) {
                Timber.e("Attempt to show precached ad which has not been loaded.");
            } else {
                MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(apparentClass, "precache showing ad");
                // The loading listener becomes the showing listener before the show call, so
                // display events raised during it reach the caller; clearing the loading listener
                // afterwards keeps the next precache load from reporting to the old caller.
                setShowingCustomEventInterstitialListener(loadingCustomEventInterstitialListener);
                underlyingCustomEventInterstitial.showInterstitial();
                setLoadingCustomEventInterstitialListener(null);

                // reset must be done after the interstitial is shown
                reset();
            }
        }

        /**
         * Does nothing when reset has not set aside an instance since the last invalidate, so a
         * second call in a row has no effect.
         */
        public void invalidate() {
            if (staleCustomEventInterstitial != null) {
                staleCustomEventInterstitial.onInvalidate();
                staleCustomEventInterstitial = null;
                MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(apparentClass, "precache invalidating ad");
            }
        }
    }
}
