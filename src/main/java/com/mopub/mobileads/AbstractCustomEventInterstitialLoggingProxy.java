/*
 * Wraps a network interstitial to record each step of its lifecycle. Calls from the mediation
 * layer (load, show, invalidate) and callbacks from the network are each turned into a short event
 * string and passed to recordEvent. The loaded and failed callbacks also carry the time elapsed
 * since loadInterstitial was called. Each callback records the event first and then forwards it to
 * the caller's listener, so the log entry comes before any work the caller does.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.cydero.ads.ClassUtils;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;

import java.util.Date;
import java.util.Map;

import timber.log.Timber;

public abstract class AbstractCustomEventInterstitialLoggingProxy extends CustomEventInterstitial
{
	private static final String TAG = AbstractCustomEventInterstitialLoggingProxy.class.getCanonicalName();
	
	CustomEventInterstitial underlyingCustomEventInterstitial;
	
	public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();
	
	CustomEventInterstitial getUnderlyingCustomEventInterstitial()
	{
		// Creates a new instance on each load; showInterstitial and onInvalidate use whichever
		// instance the latest load stored.
		return underlyingCustomEventInterstitial = ClassUtils.createInstance(getUnderlyingCustomEventInterstitialSubclass());
	}
	
	@Override
	protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		// The event is recorded before the underlying instance is created, so a load that throws
		// during creation still leaves a log entry.
		recordLoadInterstitial();
		
		CustomEventInterstitial underlyingCustomEventInterstitial = getUnderlyingCustomEventInterstitial();

        // Captured once per load and read by the listener below, so both the loaded and the failed
        // timings measure from this moment.
        final Date adLoadStartTime = new Date();

		CustomEventInterstitialListener mediatingCustomEventInterstitialListener = new CustomEventInterstitialListener() {
			
			@Override
			public void onInterstitialLoaded()
			{
                Date currentTime = new Date();
                // This is a wall-clock difference: a start at 1000 ms and a load at 1350 ms give
                // 350, logged as "interstitial loaded (350ms)".
                long adLoadTimeInMilliseconds = currentTime.getTime() - adLoadStartTime.getTime();

				recordOnInterstitialLoaded(adLoadTimeInMilliseconds);
				customEventInterstitialListener.onInterstitialLoaded();
			}

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode)
            {
                Date currentTime = new Date();
                long adLoadTimeInMilliseconds = currentTime.getTime() - adLoadStartTime.getTime();

                // Failures are timed the same way, so slow failures show up as clearly as slow
                // loads.
                recordOnInterstitialFailed(adLoadTimeInMilliseconds);
                customEventInterstitialListener.onInterstitialFailed(errorCode);
            }

            @Override
			public void onInterstitialShown()
			{
				recordOnInterstitialShown();
				customEventInterstitialListener.onInterstitialShown();
			}
			
			@Override
			public void onInterstitialClicked()
			{
				recordOnInterstitialClicked();
				customEventInterstitialListener.onInterstitialClicked();
			}
			
			@Override
			public void onLeaveApplication()
			{
				recordOnLeaveApplication();
				customEventInterstitialListener.onLeaveApplication();
			}
			
			@Override
			public void onInterstitialDismissed()
			{
				recordOnInterstitialDismissed();
				customEventInterstitialListener.onInterstitialDismissed();
			}
		};
		
		underlyingCustomEventInterstitial.loadInterstitial(context, mediatingCustomEventInterstitialListener, localExtras, serverExtras);
	}
	
	@Override
	protected void showInterstitial()
	{
		// Recorded before delegating, so the attempt is logged even if the underlying show throws.
		recordShowInterstitial();
		
		underlyingCustomEventInterstitial.showInterstitial();
	}
	
	@Override
	protected void onInvalidate()
	{
		recordOnInvalidate();
		
		underlyingCustomEventInterstitial.onInvalidate();
	}
	
	void recordLoadInterstitial()
	{
		recordEvent("loading interstitial");
	}
	
	void recordShowInterstitial()
	{
		recordEvent("showing interstitial");
	}
	
	void recordOnInvalidate()
	{
		recordEvent("invalidating event");
	}
	
	void recordOnInterstitialLoaded(long adLoadTimeInMilliseconds)
	{
		recordEvent("interstitial loaded (" + adLoadTimeInMilliseconds + "ms)");
	}

    void recordOnInterstitialFailed(long adLoadTimeInMilliseconds)
    {
        recordEvent("interstitial failed" + " (" + adLoadTimeInMilliseconds + "ms)");
    }

	void recordOnInterstitialShown()
	{
		recordEvent("interstitial shown");
	}
	
	void recordOnInterstitialClicked()
	{
		recordEvent("interstitial clicked");
	}
	
	void recordOnLeaveApplication()
	{
		recordEvent("left application from interstitial");
	}
	
	void recordOnInterstitialDismissed()
	{
		recordEvent("interstitial dismissed");
	}
	
	/**
	 * The Timber message is the apparent class's canonical name, a colon and the event, such as
	 * "Foo: interstitial shown". MoPubInterstitialAdLogger receives the class and the bare event
	 * string separately.
	 */
	public void recordEvent(String eventString)
	{
		String apparentClassName = getApparentClass().getCanonicalName();
		String logMessage = apparentClassName + ": " + eventString;
		
		MoPubInterstitialAdLogger.logNetworkLifecycleAdLogEvent(getApparentClass(), eventString);
		Timber.tag("AdLog").d(logMessage);
	}
	
	/**
	 * The class named in every log entry; it can differ from the underlying class that actually
	 * loads the ad.
	 */
	public abstract Class<? extends CustomEventInterstitial> getApparentClass();
}
