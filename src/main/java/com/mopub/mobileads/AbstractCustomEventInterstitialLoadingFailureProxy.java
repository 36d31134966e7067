/*
 * Lets a data source force a network's load to fail. Before loading, it asks whether the apparent
 * class should fail; if so, it reports NETWORK_TIMEOUT to the caller at once and never creates the
 * underlying ad. Otherwise a fresh underlying instance is created and loaded with the caller's
 * listener unchanged.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.cydero.ads.ClassUtils;

import java.util.Map;

public abstract class AbstractCustomEventInterstitialLoadingFailureProxy extends CustomEventInterstitial
{
	private static final String TAG = AbstractCustomEventInterstitialLoadingFailureProxy.class.getCanonicalName();
	
	CustomEventInterstitial underlyingCustomEventInterstitial;
	
	public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();
	
	CustomEventInterstitial getUnderlyingCustomEventInterstitial()
	{
		return underlyingCustomEventInterstitial = ClassUtils.createInstance(getUnderlyingCustomEventInterstitialSubclass());
	}
	
	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		InterstitialLoadingFailureDataSource interstitialLoadingFailureDataSource = getInterstitialLoadingFailureDataSource();
		
		Class<? extends CustomEventInterstitial> apparentClass = getApparentClass();
		
		if (interstitialLoadingFailureDataSource.networkWithNetworkClassShouldFail(apparentClass))
		{
			// The failure is reported at once on the calling thread, and the underlying field
			// keeps whatever an earlier load left there.
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
		}
		else
		{
			CustomEventInterstitial underlyingCustomEventInterstitial = getUnderlyingCustomEventInterstitial();
			underlyingCustomEventInterstitial.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
		}
	}
	
	@Override
	protected void showInterstitial()
	{
		// This relies on an earlier load having taken the non-failing path and created the
		// underlying instance.
		underlyingCustomEventInterstitial.showInterstitial();
	}
	
	@Override
	protected void onInvalidate()
	{
		// The null check covers a forced failure before any real load, when no underlying instance
		// exists.
		if (null != underlyingCustomEventInterstitial)
		{
			underlyingCustomEventInterstitial.onInvalidate();
		}
	}
	
	abstract InterstitialLoadingFailureDataSource getInterstitialLoadingFailureDataSource();
	
	public abstract Class<? extends CustomEventInterstitial> getApparentClass();
}
