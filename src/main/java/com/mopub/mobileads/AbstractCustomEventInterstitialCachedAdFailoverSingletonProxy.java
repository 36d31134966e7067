/*
 * Wraps a network interstitial so that its loaded ads feed the failover cache. loadInterstitial
 * creates a fresh underlying instance of the class the subclass names and hands it a listener that
 * forwards every callback to the caller. On load, the proxy registers itself with
 * AbstractCachedAdFailoverManager under getApparentClass(); on shown, that entry is removed, so
 * each cached ad is offered once. showInterstitial and onInvalidate act on the instance created by
 * the latest load, so a load must come first.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.cydero.ads.ClassUtils;

import java.util.Map;

public abstract class AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy extends CustomEventInterstitial
{
	private static final String TAG = AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy.class.getCanonicalName();
	
	CustomEventInterstitial underlyingCustomEventInterstitial;
	
	public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();
	
	/**
	 * Each call creates a new instance and overwrites the field, so a second load drops the
	 * reference to the earlier instance.
	 */
	CustomEventInterstitial getUnderlyingCustomEventInterstitial()
	{
		underlyingCustomEventInterstitial = ClassUtils.createInstance(getUnderlyingCustomEventInterstitialSubclass());
		
		return underlyingCustomEventInterstitial;
	}
	
	@Override
	protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		CustomEventInterstitial underlyingCustomEventInterstitial = getUnderlyingCustomEventInterstitial();
		
		CustomEventInterstitialListener mediatingCustomEventInterstitialListener = new CustomEventInterstitialListener() {
			
			@Override
			public void onInterstitialLoaded()
			{
				customEventInterstitialListener.onInterstitialLoaded();
				
				// The caller is told first, then this proxy is cached under the apparent class.
				// That class must match a configured failover name for the manager to find the
				// entry.
				AbstractCachedAdFailoverManager.cacheAdForCustomEventInterstitialSubclass(getApparentClass(), AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy.this);
			}
			
			@Override
			public void onInterstitialFailed(MoPubErrorCode errorCode)
			{
				customEventInterstitialListener.onInterstitialFailed(errorCode);
			}
			
			@Override
			public void onInterstitialShown()
			{
				customEventInterstitialListener.onInterstitialShown();
				
				// Clears the entry once the ad is on screen, so the manager won't show the same ad
				// again.
				AbstractCachedAdFailoverManager.removeCachedAdForCustomEventInterstitialSubclass(getApparentClass());
			}
			
			@Override
			public void onInterstitialClicked()
			{
				customEventInterstitialListener.onInterstitialClicked();
			}
			
			@Override
			public void onLeaveApplication()
			{
				customEventInterstitialListener.onLeaveApplication();
			}
			
			@Override
			public void onInterstitialDismissed()
			{
				customEventInterstitialListener.onInterstitialDismissed();
			}
		};
		
		underlyingCustomEventInterstitial.loadInterstitial(context, mediatingCustomEventInterstitialListener, localExtras, serverExtras);
	}
	
	@Override
	protected void showInterstitial()
	{
		underlyingCustomEventInterstitial.showInterstitial();
	}
	
	@Override
	protected void onInvalidate()
	{
		underlyingCustomEventInterstitial.onInvalidate();
	}

	/**
	 * The key used in the failover cache, which may differ from the underlying class that is
	 * actually loaded.
	 */
	public abstract Class<? extends CustomEventInterstitial> getApparentClass();
}
