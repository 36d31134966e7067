/*
 * Runs one interstitial ad network as a link in a failover chain. handleFailover builds the
 * network on first use from the class that getInterstitalAdNetworkSubclass names, then loads or
 * shows it. A load failure, while this manager is still valid, hands control to the manager from
 * getInterstitialAdFailoverManager. isValid is set by handleFailover and cleared by
 * invalidateFailover, so load results that arrive later neither show an ad nor go further down the
 * chain.
 */
package com.cydero.ads.interstitial;

import android.app.Activity;

import com.cydero.robotilities.ActivitySource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSimpleInterstitialAdFailoverManager implements InterstitialAdFailoverManager, InterstitialAdFailoverManager.Source, ActivitySource {
   private static final String TAG = AbstractSimpleInterstitialAdFailoverManager.class.getCanonicalName();
   /**
    * Set when this manager has handed off to the next one, and reset by handleFailover;
    * invalidateFailover reads it to decide whether the next manager must be invalidated too.
    */
   private boolean hasTriggeredFailoverFailover;
   private InterstitialAdNetwork interstitialAdNetwork;
   private InterstitialAdNetwork.Listener listener;
   private boolean isValid;

   /**
    * Resets the failover flags on every call, then moves the network one step. A FAILED network is
    * dropped first, so it loads again. IDLE starts a load, and the listener shows the ad when
    * loading succeeds. READY shows at once. LOADING or SHOWING, a null activity or a network that
    * cannot be built leave things unchanged.
    */
   public void handleFailover() {
      Activity activity = this.getActivity();
      this.isValid = true;
      this.hasTriggeredFailoverFailover = false;
      if (activity != null) {
         InterstitialAdNetwork interstitialAdNetwork = this.getInterstitialAdNetwork();
         if (interstitialAdNetwork != null) {
            if (interstitialAdNetwork.getState() == InterstitialAdNetwork.State.FAILED) {
               interstitialAdNetwork.invalidateAd();
            }
            InterstitialAdNetwork.State state = interstitialAdNetwork.getState();
            if (state == InterstitialAdNetwork.State.IDLE) {
               interstitialAdNetwork.loadAd(null);
            } else if (state == InterstitialAdNetwork.State.READY) {
               interstitialAdNetwork.showAd();
            }

         }
      }
   }

   /**
    * Clearing isValid turns any pending load result of this network into a no-op. Invalidation
    * reaches the next manager only if this one actually handed off to it.
    */
   public void invalidateFailover() {
      this.isValid = false;
      if (this.hasTriggeredFailoverFailover) {
         InterstitialAdFailoverManager interstitialAdFailoverManager = this.getInterstitialAdFailoverManager();
         if (interstitialAdFailoverManager != null) {
            interstitialAdFailoverManager.invalidateFailover();
         }
      }

   }

   @Nullable
   private InterstitialAdNetwork getInterstitialAdNetwork() {
      Class<? extends InterstitialAdNetwork> interstitalAdNetworkSubclass = this.getInterstitalAdNetworkSubclass();
      InterstitialAdNetwork network = null;
      if(interstitalAdNetworkSubclass != null) {
         // Lazily create and cache the network instance
         if(this.interstitialAdNetwork == null) {
            InterstitialAdNetwork.Listener listener = this.getListener();
            this.interstitialAdNetwork = InterstitialAdNetwork.instantiateInterstitialAdNetworkSubclass(interstitalAdNetworkSubclass, this, listener);
         }
         network = this.interstitialAdNetwork;
      }

      return network;
   }

   @NotNull
   private InterstitialAdNetwork.Listener getListener() {
      if(this.listener == null) {
         this.listener = new InterstitialAdNetwork.Listener() {
            public void onLoadAd(InterstitialAdNetwork interstitialAdNetwork) {
            }

            public void onLoadingFailure(InterstitialAdNetwork interstitialAdNetwork, String message) {
               // Once invalidateFailover has run, a late failure must not start the next manager.
               if(com.cydero.ads.interstitial.AbstractSimpleInterstitialAdFailoverManager.this.isValid) {
                  com.cydero.ads.interstitial.AbstractSimpleInterstitialAdFailoverManager.this.handleFailoverFailover();
               }

            }

            public void onLoadingSuccess(InterstitialAdNetwork interstitialAdNetwork) {
               if(com.cydero.ads.interstitial.AbstractSimpleInterstitialAdFailoverManager.this.isValid) {
                  interstitialAdNetwork.showAd();
               }

            }

            public void onInvalidateAd(InterstitialAdNetwork interstitialAdNetwork) {
            }

            public void onShowAd(InterstitialAdNetwork interstitialAdNetwork) {
            }

            public void onAdDisplay(InterstitialAdNetwork interstitialAdNetwork) {
            }

            public void onAdDismiss(InterstitialAdNetwork interstitialAdNetwork) {
            }
         };
      }

      return this.listener;
   }

   /**
    * The flag is set before delegating, so a later invalidateFailover still reaches the next
    * manager. If there is no next manager, only the flag changes.
    */
   public void handleFailoverFailover() {
      this.hasTriggeredFailoverFailover = true;
      InterstitialAdFailoverManager interstitialAdFailoverManager = this.getInterstitialAdFailoverManager();
      if (interstitialAdFailoverManager != null) {
         interstitialAdFailoverManager.handleFailover();
      }

   }

   /**
    * The named class needs a constructor whose parameters are an ActivitySource and a Listener.
    * Otherwise no network is built and handleFailover does nothing.
    */
   public abstract Class<? extends InterstitialAdNetwork> getInterstitalAdNetworkSubclass();
}
