/*
 * Loads the real interstitial only once an activity of a configured class is current, and passes
 * MoPub's load, show and invalidate calls on to it. loadInterstitial stores the listener and both
 * extras maps, since they are needed later when the real instance is loaded. It then fails at
 * once, loads at once, or starts waiting with a registered application lifecycle callback and a
 * posted timeout. The first matching resume tears down the timer and callback and then loads. If
 * the timeout fires first, it reports failure and tears them down. The underlying instance is
 * created reflectively from getUnderlyingCustomEventInterstitialSubclass at most once per proxy.
 */
package com.cydero.ads.interstitial.mopub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitialWrapper;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.ClassUtils;
import com.cydero.robotilities.BaseActivityLifecycleCallbacks;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Defers loading of an underlying CustomEventInterstitial subclass instance until an activity of
 * the configured display Activity subclass is resumed. If no such activity is resumed within the
 * timeout interval, loading fails.
 */
public abstract class AbstractSingleActivityCustomEventInterstitialProxy extends CustomEventInterstitial {
    private static final String TAG = AbstractSingleActivityCustomEventInterstitialProxy.class.getCanonicalName();

    /**
     * The value is read only if it is a Long; any other type falls back to the default.
     */
    public static final String TIMEOUT_INTERVAL_MILLISECONDS_KEY = AbstractSingleActivityCustomEventInterstitialProxy.class.getCanonicalName() + "#TIMEOUT_INTERVAL_MILLISECONDS_KEY";
    /**
     * Default wait of 10000 ms for a matching activity to resume.
     */
    private static final long DEFAULT_TIMEOUT_INTERVAL_MILLISECONDS = 10000;

    /**
     * Created lazily and set back to null after it is unregistered, so a fresh object is built on
     * the next wait.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private CustomEventInterstitialListener customEventInterstitialListener;
    private Map<String, Object> localExtras;
    private Map<String, String> serverExtras;
    /**
     * Starts as the load context and is then overwritten by every resumed activity while waiting;
     * teardown uses its application to unregister.
     */
    private Activity activity;

    /**
     * The value must be a Class object assignable to Activity. Anything else counts as missing and
     * makes the load fail with ADAPTER_CONFIGURATION_ERROR.
     */
    public static final String INTERSTITIAL_AD_DISPLAY_ACTIVITY_SUBCLASS_KEY = AbstractSingleActivityCustomEventInterstitialProxy.class.getCanonicalName() + "#INTERSTITIAL_AD_DISPLAY_ACTIVITY_SUBCLASS_KEY";
    private Class<? extends Activity> interstitialAdDisplayActivitySubclass;

    /**
     * Cached, so repeated load attempts reuse one underlying instance.
     */
    private CustomEventInterstitial customEventInterstitial;

    /**
     * Both fields are non-null exactly while a timeout is pending and the lifecycle callback is
     * registered.
     */
    private Handler activityChangeTimeoutHandler;
    private Runnable activityChangeTimeoutRunnable;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras)
    {
        this.customEventInterstitialListener = customEventInterstitialListener;
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;

        // A non-Activity context fails straight away, but the listener and extras above are
        // already stored.
        if (!(context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        activity = (Activity) context;

        interstitialAdDisplayActivitySubclass = getInterstitialAdDisplayActivitySubclass();
        // With no display class configured, no timer is started.
        if (interstitialAdDisplayActivitySubclass == null) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

        else if (isInterstitialAdDisplayActivitySubclassSublassInstance(activity)) {
            createAndLoadCustomEventInterstitial(activity);
        }

        else {
            // The current context is not of the display class, so loading waits for a later resume
            // of a matching activity.
            setupTimeoutTimer();
        }
    }

    @Override
    protected void showInterstitial() {
        CustomEventInterstitialWrapper.callShowInterstitial(customEventInterstitial);
    }

    @Override
    protected void onInvalidate() {
        // Unregisters the lifecycle callbacks and drops the pending timeout, if it is still
        // waiting, then invalidates the underlying interstitial, if one was created.
        teardownTimeoutTimer();
        CustomEventInterstitialWrapper.callOnInvalidate(customEventInterstitial);
    }

    public abstract Class<? extends CustomEventInterstitial>
    getApparentClass();

    /**
     * If ClassUtils.createInstance yields null for this class, no load call is made on anything.
     */
    public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();

    @Nullable
    private Class<? extends Activity> getInterstitialAdDisplayActivitySubclass() {
        // The cached value wins; localExtras is consulted only until a valid class has been found
        // and stored.
        Class<? extends Activity> interstitialAdDisplayActivitySubclass = this.interstitialAdDisplayActivitySubclass;
        if (interstitialAdDisplayActivitySubclass == null) {
            if (localExtras != null && localExtras.containsKey(INTERSTITIAL_AD_DISPLAY_ACTIVITY_SUBCLASS_KEY)) {
                Object object = localExtras.get(INTERSTITIAL_AD_DISPLAY_ACTIVITY_SUBCLASS_KEY);
                if (object instanceof Class && Activity.class.isAssignableFrom((Class<?>) object)) {
                    //noinspection unchecked
                    interstitialAdDisplayActivitySubclass =
                            (Class<? extends Activity>) object;
                    this.interstitialAdDisplayActivitySubclass = interstitialAdDisplayActivitySubclass;
                }
            }
        }
        return interstitialAdDisplayActivitySubclass;
    }

    /**
     * Expects the display class to resolve to non-null; callers reach it only after
     * loadInterstitial's null check. isAssignableFrom also accepts subclasses: a configured
     * BaseActivity matches a resumed MainActivity that extends it.
     */
    boolean isInterstitialAdDisplayActivitySubclassSublassInstance(@SuppressWarnings("NullableProblems") Activity activity) {
        interstitialAdDisplayActivitySubclass = getInterstitialAdDisplayActivitySubclass();
        return interstitialAdDisplayActivitySubclass.isAssignableFrom(activity.getClass());
    }

    private void createAndLoadCustomEventInterstitial(@SuppressWarnings("NullableProblems") Activity activity) {
        // The assignment inside the condition creates the instance, and the null check on the
        // field means later matching resumes don't load a second time.
        if ((customEventInterstitial == null) && ((customEventInterstitial = getCustomEventInterstitial()) != null)) {
            CustomEventInterstitialWrapper.callLoadInterstitial(customEventInterstitial, activity, customEventInterstitialListener, localExtras, serverExtras);
        }
    }

    @Nullable
    private CustomEventInterstitial getCustomEventInterstitial() {
        if (customEventInterstitial == null) {
            customEventInterstitial = ClassUtils.createInstance(getUnderlyingCustomEventInterstitialSubclass());
        }
        return customEventInterstitial;
    }

    /**
     * Returns the same object while it is registered, so teardown unregisters exactly the instance
     * that was registered.
     */
    private Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new BaseActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Every resumed activity is recorded, matching or not, so teardown unregisters
                    // through the most recent one.
                    AbstractSingleActivityCustomEventInterstitialProxy.this.activity = activity;
                    if (isInterstitialAdDisplayActivitySubclassSublassInstance(activity)) {
                        teardownTimeoutTimer();
                        createAndLoadCustomEventInterstitial(activity);
                    }
                }
            };
        }
        return activityLifecycleCallbacks;
    }

    private void setupTimeoutTimer() {
        // If a wait is already in progress, a repeated call neither registers the callback twice
        // nor posts a second timeout.
        if ((activityChangeTimeoutHandler == null) && (activityChangeTimeoutRunnable == null)) {
            activityChangeTimeoutHandler = new Handler();
            activityChangeTimeoutRunnable = getActivityChangeTimeoutRunnable();
            activityLifecycleCallbacks = getActivityLifecycleCallbacks();
            activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            // For example, with no override in localExtras the failure fires 10000 ms after
            // registration unless a matching activity resumes first.
            activityChangeTimeoutHandler.postDelayed(activityChangeTimeoutRunnable, getTimeoutIntervalMilliseconds());
        }
    }

    private Runnable getActivityChangeTimeoutRunnable() {
        if (activityChangeTimeoutRunnable == null) {
            activityChangeTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reports failure first, then unregisters the callback, so no later resume can
                    // start a load.
                    customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    teardownTimeoutTimer();
                }
            };
        }
        return activityChangeTimeoutRunnable;
    }

    private void teardownTimeoutTimer() {
        // Does nothing unless a wait is pending, so onInvalidate after a match or a timeout only
        // reaches the underlying instance.
        if ((activityChangeTimeoutHandler != null) && (activityChangeTimeoutRunnable != null)) {
            activityChangeTimeoutHandler.removeCallbacks(activityChangeTimeoutRunnable);
            activityChangeTimeoutHandler = null;
            activityChangeTimeoutRunnable = null;
            activityLifecycleCallbacks = getActivityLifecycleCallbacks();
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            activityLifecycleCallbacks = null;
        }
    }

    /**
     * For example, a Long 3000L under the key gives 3000 ms, while an Integer 3000 is not a Long
     * and gives 10000 ms.
     */
    private long getTimeoutIntervalMilliseconds() {
        long timeoutIntervalMilliseconds = DEFAULT_TIMEOUT_INTERVAL_MILLISECONDS;
        if ((localExtras != null) && (localExtras.containsKey(TIMEOUT_INTERVAL_MILLISECONDS_KEY))) {
            Object probablyLong = localExtras.get(TIMEOUT_INTERVAL_MILLISECONDS_KEY);
            if (probablyLong instanceof Long) {
                timeoutIntervalMilliseconds = (Long) probablyLong;
            }
        }
        return timeoutIntervalMilliseconds;
    }
}
