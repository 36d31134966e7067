/*
 * Shows a supplied ad view full size inside a fragment that is added to a given container, with a
 * remove-ads control and a continue control that stays disabled for the first five seconds. showAd
 * fills the fragment through withAdView and withDelegate and commits an add transaction.
 * onCreateView inflates the layout and then sets up back-key capture, the continue timer, the
 * click listeners and the ad view, in that order. Continue, remove-ads and the back key (once
 * continue is enabled) all close the ad through dismiss. dismiss cancels any pending timer,
 * removes the fragment and only then tells the delegate.
 */
package com.cydero.ads.interstitial;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.ads.R;
import com.renvifen.core.ads.datasource.AdDataSource;
import com.renvifen.core.ads.delegate.AdDelegate;
import com.renvifen.core.ads.delegate.RemoveAdsDelegate;

public class MedRectInterstitialAdFragment extends Fragment {
    private static final String TAG = MedRectInterstitialAdFragment.class.getCanonicalName();

    private Delegate delegate;
    private RemoveAdsDelegate removeAdsDelegate;

    private View rootView;
    private FrameLayout adFrameLayout;
    private View adView;
    private View removeAdsView;
    private View continueView;

    /**
     * With this value, continue and back-key dismissal become possible 5000 ms after the view is
     * created.
     */
    private static final long CONTINUE_BUTTON_DISABLED_TIME_INTERVAL_MILLISECONDS = 5000;
    /**
     * Tracks whether continueView is enabled; the back-key listener reads it to decide between
     * dismissing and just swallowing the key.
     */
    private boolean continueEnabled;
    /**
     * Both fields are non-null only while the enabling callback is still pending; the runnable and
     * dismiss null them, so dismiss can tell whether there is anything to cancel.
     */
    Handler enableContinueViewHandler;
    Runnable enableContinueViewRunnable;

    @SuppressWarnings("unused")
    public static void showAd(final FragmentActivity activity, int parentViewId, View adView, Delegate delegate) {
        // The fragment is not added for a null, finishing or destroyed activity, and the caller
        // gets no signal.
        if (isFinishingOrDestroyed(activity)) {
            return;
        }
        Fragment medRectInterstitialAdFragment =
                new MedRectInterstitialAdFragment()
                        .withAdView(adView)
                        .withDelegate(delegate);
        // Kept across a configuration change, so the ad view and the delegate stay.
        medRectInterstitialAdFragment.setRetainInstance(true);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(parentViewId, medRectInterstitialAdFragment).commit();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isFinishingOrDestroyed(FragmentActivity activity) {
        // Activity.isDestroyed exists only from API 17, so the SDK check guards the call; on older
        // devices only null and isFinishing count.
        return activity == null
                || activity.isFinishing()
                || (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @SuppressWarnings("NullableProblems") ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.med_rect_interstitial_ad, null);
        adFrameLayout = (FrameLayout) rootView.findViewById(R.id.adFrameLayout);
        removeAdsView = rootView.findViewById(R.id.removeAdsView);
        continueView = rootView.findViewById(R.id.continueView);
        // Must run after the findViewById lookups above, because each setup step uses those
        // fields.
        setupBackKeyCapture();
        setupEnableContinueViewTimer();
        setupOnClickListeners();
        setupAdView();
        return rootView;
    }
    
    private MedRectInterstitialAdFragment withAdView(View adView) {
        this.adView = adView;
        return this;
    }

    private MedRectInterstitialAdFragment withDelegate(Delegate delegate) {
        this.delegate = delegate;
        return this;
    }

    private void setupOnClickListeners() {
        // Swallow clicks so they don't reach views underneath the ad.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Resolved before the remove-ads button is wired; if no shared AdDelegate exists,
        // removeAdsDelegate stays null and the button only dismisses.
        setupRemoveAdsDelegate();
        removeAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remove-ads button is not gated by the timer, so it can close the ad during
                // the first five seconds.
                onRemoveAdsViewPressed();
            }
        });
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueViewPressed();
            }
        });
    }

    private void setupRemoveAdsDelegate() {
        AdDelegate adDelegate = AdDataSource.getSharedInstance().getAdDelegate();
        if (adDelegate != null) {
            FragmentActivity activity = getActivity();
            removeAdsDelegate = adDelegate.removeAdsDelegateForActivity(activity);
        }
    }

    private void setupAdView() {
        // A null ad view leaves the frame empty, but the controls still work.
        if (adView != null) {
            // After a configuration change the ad view still sits in the old frame.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adFrameLayout.addView(adView, layoutParams);
        }
    }

    private void onRemoveAdsViewPressed() {
        if (removeAdsDelegate != null) {
            removeAdsDelegate.removeAds();
        }
        dismiss();
    }

    private void onContinueViewPressed() {
        dismiss();
    }

    private void setupBackKeyCapture() {
        // The root must be focusable and focused to receive key events at all.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled = false;
                // Only the back key's ACTION_UP counts, and it is consumed even while continue is
                // disabled. So pressing back within five seconds does nothing, and pressing it
                // afterwards dismisses.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (continueEnabled) {
                        dismiss();
                    }
                    keyHandled = true;
                }
                return keyHandled;
            }
        });
    }

    private void teardownBackKeyCapture() {
        rootView.setOnKeyListener(null);
    }

    private void setupEnableContinueViewTimer() {
        // Created in onCreateView, so the runnable is posted to the main thread's looper.
        enableContinueViewHandler = new Handler();
        enableContinueViewRunnable = new Runnable() {
            @Override
            public void run() {
                continueEnabled = true;
                continueView.setEnabled(true);
                enableContinueViewHandler = null;
                enableContinueViewRunnable = null;
            }
        };
        // Also enables after a configuration change: onCreateView runs again on the retained
        // fragment and restarts the five-second wait.
        continueView.setEnabled(false);
        continueEnabled = false;
        enableContinueViewHandler.postDelayed(enableContinueViewRunnable, CONTINUE_BUTTON_DISABLED_TIME_INTERVAL_MILLISECONDS);
    }

    private void dismiss() {
        // Clearing the key listener and the pending callback first means neither can act on a
        // fragment that is being removed.
        teardownBackKeyCapture();
        if (enableContinueViewHandler != null) {
            if (enableContinueViewRunnable != null) {
                enableContinueViewHandler.removeCallbacks(enableContinueViewRunnable);
                enableContinueViewRunnable = null;
            }
            enableContinueViewHandler = null;
        }
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The delegate is notified after the remove transaction is committed.
        fragmentManager.beginTransaction().remove(this).commit();
        if (delegate != null) {
            delegate.onDismissAd();
        }
    }

    /**
     * Notified once per dismiss call, whichever control caused it.
     */
    public interface Delegate {
        void onDismissAd();
    }
}
