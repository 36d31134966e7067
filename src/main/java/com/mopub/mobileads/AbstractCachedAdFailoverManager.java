/*
 * Chooses which interstitial to show when failover is triggered. Ads that proxies have already
 * loaded are kept in a process-wide static map keyed by network class. showFailoverInterstitialAd
 * walks the configured network classes in order and shows the first one that has a cached ad. When
 * none is cached, the call goes to a delegate manager built from the class each subclass names.
 * The static map is shared by every instance and is filled and emptied through the two public
 * static methods as ads load and are shown.
 */
package com.mopub.mobileads;

import com.cydero.ads.ClassUtils;
import com.renvifen.core.ads.config.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class AbstractCachedAdFailoverManager extends AbstractInterstitialFailoverManager
{
	private static final String TAG = AbstractCachedAdFailoverManager.class.getCanonicalName();
	
	/**
	 * Resolved from AdConfig on first use and kept for the life of the process; its order decides
	 * which network's cached ad wins when several are cached.
	 */
	private static List<Class<? extends CustomEventInterstitial>> cachedAdFailoverCustomEventInterstitialSubclasses = null;
	/**
	 * Holds at most one ad per class; the proxies add an entry when an ad loads and remove it when
	 * it is shown.
	 */
	private static Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = null;
	
	private AbstractInterstitialFailoverManager delegateFailoverManager;
	
	/**
	 * The list is built only on the first call, so later calls return the same list even if the
	 * config changes. Each configured name is loaded with Class.forName and narrowed to
	 * CustomEventInterstitial. Names that don't resolve or aren't subclasses are logged and
	 * skipped, so three names with one typo give a two-entry list.
	 */
	private static List<Class<? extends CustomEventInterstitial>> getCachedAdFailoverCustomEventInterstitialSubclasses()
	{
		if (null == cachedAdFailoverCustomEventInterstitialSubclasses)
		{
			cachedAdFailoverCustomEventInterstitialSubclasses = new ArrayList<Class<? extends CustomEventInterstitial>>();
			
			FailOver failOver = AdConfig.get(FailOver.class);
			List<String> cachedAdFailoverNetworkClassNames = failOver.getCachedAdFailoverNetworkClassNames();

			for (String cachedAdFailoverNetworkClassName : cachedAdFailoverNetworkClassNames)
			{
				try
				{
					Class<? extends CustomEventInterstitial> cachedAdFailoverCustomEventInterstitialSubclass;
					cachedAdFailoverCustomEventInterstitialSubclass = Class.forName(cachedAdFailoverNetworkClassName).asSubclass(CustomEventInterstitial.class);
					
					cachedAdFailoverCustomEventInterstitialSubclasses.add(cachedAdFailoverCustomEventInterstitialSubclass);
				}
				catch (ClassNotFoundException exception)
				{
					Timber.e(exception, "ClassNotFoundException");
				}
				catch (ClassCastException exception)
				{
					Timber.e(exception, "ClassCastException");
				}
			}
		}
		
		return cachedAdFailoverCustomEventInterstitialSubclasses;
	}
	
	public AbstractCachedAdFailoverManager()
	{
		super();

		// This abstract method is called from the constructor, so a subclass override runs before
		// that subclass's own field initializers and can't rely on them.
		Class<? extends AbstractInterstitialFailoverManager> delegateFailoverManagerClass = getDelegateFailoverManagerClass();
		
		// The delegate is built once per manager and used only when no configured network has a
		// cached ad.
		this.delegateFailoverManager = ClassUtils.createInstance(delegateFailoverManagerClass);
	}
	
	private static boolean isAdCachedForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass)
	{
		Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();
		return customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass);
	}
	
	/**
	 * Created lazily so that every static caller shares the same map instance.
	 */
	private static Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> getCustomEventInterstitialSubclassesToCachedAds()
	{
		if (null == customEventInterstitialSubclassesToCachedAds)
		{
			customEventInterstitialSubclassesToCachedAds = new HashMap<Class<? extends CustomEventInterstitial>, CustomEventInterstitial>();
		}
		
		return customEventInterstitialSubclassesToCachedAds;
	}
	
	public static void cacheAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass, CustomEventInterstitial customEventInterstitial)
	{
		Timber.tag("MoPub").d("in cacheAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial>, CustomEventInterstitial).");
		Timber.tag("MoPub").d(String.format("caching ad for %s", customEventInterstitialSubclass.getCanonicalName()));
		
		Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();
		
		// The first ad wins: a second load for a class that already has an entry keeps the older
		// ad instead of replacing it.
		if (!customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass))
		{
			customEventInterstitialSubclassesToCachedAds.put(customEventInterstitialSubclass, customEventInterstitial);
		}
	}
	
	public static void removeCachedAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass)
	{
		Timber.d("in removeCachedAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial>).");
		Timber.d("removing cached ad for %s", customEventInterstitialSubclass.getCanonicalName());
		
		Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();
		
		// Removing a class that has no entry does nothing.
		if (customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass))
		{
			customEventInterstitialSubclassesToCachedAds.remove(customEventInterstitialSubclass);
		}
	}
	
	/**
	 * Returns null when nothing is cached for the class; showFailoverInterstitialAd checks
	 * isAdCachedForCustomEventInterstitialSubclass before calling this.
	 */
	private static CustomEventInterstitial getCachedAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass)
	{
		CustomEventInterstitial cachedAd = null;
		
		Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();
		
		if (customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass))
		{
			cachedAd = customEventInterstitialSubclassesToCachedAds.get(customEventInterstitialSubclass);
		}
		
		return cachedAd;
	}
	
	/**
	 * Subclasses name the fallback manager class here; it is instantiated in the constructor.
	 */
	public abstract Class<? extends AbstractInterstitialFailoverManager> getDelegateFailoverManagerClass();
	
	@Override
	public void showFailoverInterstitialAd()
	{
		List<Class<? extends CustomEventInterstitial>> cachedAdFailoverCustomEventInterstitialSubclasses = getCachedAdFailoverCustomEventInterstitialSubclasses();
		
		// Show the first cached ad from the configured networks, otherwise fall back to the delegate.
		for (Class<? extends CustomEventInterstitial> cachedAdFailoverCustomEventInterstitialSubclass : cachedAdFailoverCustomEventInterstitialSubclasses)
		{
			if (isAdCachedForCustomEventInterstitialSubclass(cachedAdFailoverCustomEventInterstitialSubclass))
			{
				CustomEventInterstitial cachedAd = getCachedAdForCustomEventInterstitialSubclass(cachedAdFailoverCustomEventInterstitialSubclass);

				// When the entry came from the singleton proxy, this is the proxy itself, which
				// forwards to its underlying ad. The entry is removed only when the network later
				// reports the ad as shown.
				cachedAd.showInterstitial();

				return;
			}
		}

		this.delegateFailoverManager.showFailoverInterstitialAd();
	}
	
	/**
	 * Read through AdConfig.get; it supplies fully qualified network class names in the order they
	 * should be tried.
	 */
	public static interface FailOver
	{
		List<String> getCachedAdFailoverNetworkClassNames();
	}
}
