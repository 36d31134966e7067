/*
 * Base for one provider's interstitial ad, kept as a state machine over State. loadAd, showAd and
 * invalidateAd each check the current state, move it, notify the Listener, and then call the
 * matching internal hook. Subclasses report results through onLoadingSuccess, onLoadingFailure,
 * onAdDisplay and onAdDismiss. These set the state and notify the per-load LoadingDelegate, if
 * any, and the Listener. A dismissal returns the network to IDLE for the next load. Static helpers
 * build subclasses by reflection and supply Function and Predicate adapters for names and states.
 */
package com.cydero.ads.interstitial;

import android.app.Activity;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.robotilities.ActivitySource;

import java.lang.reflect.Constructor;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InterstitialAdNetwork {
   private static final String TAG = InterstitialAdNetwork.class.getCanonicalName();
   /**
    * Adapts getName to a Function, so a list of networks can be mapped to their names.
    */
   public static final Function<InterstitialAdNetwork, String> INTERSTITIAL_AD_NETWORK_TO_NAME_FUNCTION = new Function<InterstitialAdNetwork, String>() {
      public String evaluate(InterstitialAdNetwork interstitialAdNetwork) {
         return interstitialAdNetwork.getName();
      }
   };
   /**
    * For a given state, yields a predicate that matches networks currently in that state, with
    * null treated as no match; for example, evaluate(READY) selects the networks ready to show.
    */
   public static final Function<State, Predicate<InterstitialAdNetwork>> STATE_TO_INTERSTITIAL_AD_NETWORK_PREDICATE_FUNCTION = new Function<State, Predicate<InterstitialAdNetwork>>() {
      public Predicate<InterstitialAdNetwork> evaluate(final State state) {
         return new Predicate<InterstitialAdNetwork>() {
            public boolean apply(InterstitialAdNetwork interstitialAdNetwork) {
               return interstitialAdNetwork != null && state == interstitialAdNetwork.state;
            }
         };
      }
   };
   /**
    * Replaced on each accepted loadAd call and may be null; it learns only success or failure,
    * without the message.
    */
   protected InterstitialAdNetwork.LoadingDelegate loadingDelegate = null;
   /**
    * Starts at IDLE and changes only through the transition methods below.
    */
   protected State state;
   protected ActivitySource activitySource;
   protected InterstitialAdNetwork.Listener listener;
   // Matches constructors taking (ActivitySource, Listener)
   private static final Predicate<Constructor<? extends InterstitialAdNetwork>> CONSTRUCTOR_PREDICATE = new Predicate<Constructor<? extends InterstitialAdNetwork>>() {
      public boolean apply(Constructor<? extends InterstitialAdNetwork> constructor) {
         Class<?>[] parameterTypes = constructor.getParameterTypes();
         // isAssignableFrom also accepts parameters declared as subtypes of ActivitySource or
         // Listener. newInstance then throws if the passed objects do not fit, and the caller
         // returns null.
         return parameterTypes.length == 2 && ActivitySource.class.isAssignableFrom(parameterTypes[0]) && InterstitialAdNetwork.Listener.class.isAssignableFrom(parameterTypes[1]);
      }
   };

   /**
    * Both arguments are stored as given; later calls use them without null checks.
    */
   protected InterstitialAdNetwork(@NotNull ActivitySource activitySource, @NotNull InterstitialAdNetwork.Listener listener) {
      this.state = State.IDLE;
      this.activitySource = activitySource;
      this.listener = listener;
   }

   /**
    * Binds the two constructor arguments once, so a list of classes can be mapped to networks; a
    * class that cannot be built maps to null.
    */
   public static Function<Class<? extends InterstitialAdNetwork>, InterstitialAdNetwork> createInstantiator(@NotNull final ActivitySource activitySource, @NotNull final InterstitialAdNetwork.Listener listener) {
      return new Function<Class<? extends InterstitialAdNetwork>, InterstitialAdNetwork>() {
         public InterstitialAdNetwork evaluate(Class<? extends InterstitialAdNetwork> interstitialAdNetworkSubclass) {
            return InterstitialAdNetwork.instantiateInterstitialAdNetworkSubclass(interstitialAdNetworkSubclass, activitySource, listener);
         }
      };
   }

   @Nullable
   public static InterstitialAdNetwork instantiateInterstitialAdNetworkSubclass(@NotNull Class<? extends InterstitialAdNetwork> interstitialAdNetworkSubclass, @NotNull ActivitySource activitySource, @NotNull InterstitialAdNetwork.Listener listener) {
      Constructor<? extends InterstitialAdNetwork> constructor = getInterstitialAdNetworkSubclassConstructor(interstitialAdNetworkSubclass);
      InterstitialAdNetwork network = null;
      if(constructor != null) {
         try {
            network = constructor.newInstance(activitySource, listener);
         } catch (Exception e) {
            ;
         }
      }

      return network;
   }

   @Nullable
   private static Constructor<? extends InterstitialAdNetwork> getInterstitialAdNetworkSubclassConstructor(@NotNull Class<? extends InterstitialAdNetwork> interstitialAdNetworkSubclass) {
      Constructor constructor = null;

      try {
         Constructor[] constructorArray = interstitialAdNetworkSubclass.getDeclaredConstructors();
         constructor = (Constructor)FP.find(CONSTRUCTOR_PREDICATE, (Object[])constructorArray);
      } catch (Exception e) {
         ;
      }

      return constructor;
   }

   /**
    * The default true means the subclass calls onAdDismiss itself when the ad closes.
    */
   protected boolean reportsDismissal() {
      return true;
   }

   public State getState() {
      return this.state;
   }

   public ActivitySource getActivitySource() {
      return this.activitySource;
   }

   public void setActivitySource(ActivitySource activitySource) {
      this.activitySource = activitySource;
   }

   public InterstitialAdNetwork.Listener getListener() {
      return this.listener;
   }

   public void setListener(InterstitialAdNetwork.Listener listener) {
      this.listener = listener;
   }

   public Activity getActivity() {
      return this.activitySource.getActivity();
   }

   /**
    * Default load timeout of 30,000 ms, which subclasses may override.
    */
   protected long getTimeoutOnLoadTimeIntervalInMilliseconds() {
      return 30000L;
   }

   /**
    * Acts only from IDLE; a FAILED network must be invalidated first. LOADING is set before the
    * listener and internalLoadAd run, so a result reported from inside internalLoadAd overwrites
    * it with READY or FAILED.
    */
   public void loadAd(InterstitialAdNetwork.LoadingDelegate loadingDelegate) {
      if(this.state == State.IDLE) {
         this.loadingDelegate = loadingDelegate;
         this.state = State.LOADING;
         this.listener.onLoadAd(this);
         this.internalLoadAd();
      }

   }

   /**
    * Sets READY without checking the prior state, then notifies the delegate before the listener.
    * READY must be set first, because a listener may call showAd at once.
    */
   public void onLoadingSuccess() {
      this.state = State.READY;
      if(this.loadingDelegate != null) {
         this.loadingDelegate.onLoadingSuccess();
      }

      this.listener.onLoadingSuccess(this);
   }

   /**
    * Sets FAILED without checking the prior state; the network stays FAILED until invalidateAd
    * returns it to IDLE.
    */
   public void onLoadingFailure(String message) {
      this.state = State.FAILED;
      if(this.loadingDelegate != null) {
         this.loadingDelegate.onLoadingFailure();
      }

      this.listener.onLoadingFailure(this, message);
   }

   /**
    * Does nothing when already IDLE, so repeated dismissals or invalidations notify the listener
    * only once.
    */
   public void invalidateAd() {
      if(this.state != State.IDLE) {
         this.state = State.IDLE;
         this.listener.onInvalidateAd(this);
         this.internalInvalidateAd();
      }

   }

   /**
    * Acts only from READY. SHOWING is set before internalShowAd, so a display or dismissal
    * reported during that call sees SHOWING.
    */
   public void showAd() {
      if(this.state == State.READY) {
         this.state = State.SHOWING;
         this.listener.onShowAd(this);
         this.internalShowAd();
      }

   }

   /**
    * This calls this.onAdDismiss for a network that does not report dismissal, so that network
    * returns to IDLE on display.
    */
   public void onAdDisplay() {
      this.listener.onAdDisplay(this);
      // Networks that never report dismissal are treated as dismissed on display
      if(!this.reportsDismissal()) {
         this.onAdDismiss();
      }

   }

   /**
    * After notifying, it resets to IDLE through invalidateAd, which also calls
    * internalInvalidateAd, so loadAd can start again.
    */
   public void onAdDismiss() {
      this.listener.onAdDismiss(this);
      this.invalidateAd();
   }

   public abstract boolean shouldCheckTimeoutOnLoad();

   /**
    * Each internal hook runs only after the state has moved and the listener has been told.
    */
   public abstract void internalLoadAd();

   public abstract void internalInvalidateAd();

   public abstract void internalShowAd();

   public abstract String getName();

   public interface Listener {
      void onLoadAd(InterstitialAdNetwork interstitialAdNetwork);

      void onLoadingSuccess(InterstitialAdNetwork interstitialAdNetwork);

      void onLoadingFailure(InterstitialAdNetwork interstitialAdNetwork, String message);

      void onInvalidateAd(InterstitialAdNetwork interstitialAdNetwork);

      void onShowAd(InterstitialAdNetwork interstitialAdNetwork);

      void onAdDisplay(InterstitialAdNetwork interstitialAdNetwork);

      void onAdDismiss(InterstitialAdNetwork interstitialAdNetwork);
   }

   /**
    * Given per loadAd call; unlike Listener, it hears only the outcome of that one load.
    */
   public interface LoadingDelegate {
      void onLoadingSuccess();

      void onLoadingFailure();
   }

   public interface ListSource {
      List<InterstitialAdNetwork> getInterstitialAdNetworkList();
   }

   public interface Logger {
      void log(Class clazz, String message);

      void log(Class clazz, String message, Throwable throwable);

      void log(String message);

      void log(String message, Throwable throwable);
   }

   public interface Configuration {
      @Nullable
      Object getUserConfiguration();

      @Nullable
      Object getConfigurationObjectForInterstitialAdNetwork(InterstitialAdNetwork interstitialAdNetwork);
   }

   /**
    * Transitions: IDLE to LOADING, then READY or FAILED; READY to SHOWING; and any other state
    * back to IDLE through invalidateAd.
    */
   public static enum State {
      IDLE,
      LOADING,
      FAILED,
      READY,
      SHOWING;

      private State() {
      }
   }
}
