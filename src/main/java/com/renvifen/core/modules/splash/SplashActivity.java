/*
 * Shows the splash screen for at least one second, then opens home, waiting up to about three
 * seconds in all while a promo sync is still pending. onCreate records showTime, asks
 * PromoController whether to block, and posts delayedDismiss. delayedDismiss re-checks once a
 * second while blocked. syncCompleteListener can dismiss as soon as the sync ends, if the minimum
 * time has passed. Both paths set didDismiss and clear the pending callback, so goHome runs at
 * most once between them. The static killed flag lets other code close the splash on its next
 * create or resume.
 */
package com.renvifen.core.modules.splash;

import android.os.Bundle;
import android.os.Handler;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;

import java.util.Date;

public class SplashActivity extends BaseActivity {
    /**
     * Static, so kill() and revive() reach whichever instance is next created or resumed; it is
     * cleared once acted on.
     */
    private static boolean killed;

    private static final String TAG = SplashActivity.class.getCanonicalName();
    private long showTime = 0;
    private final long splashDurationMs = 1000;
    private final long splashMaxDurationMs = 2500;
    private boolean blockedForSync = false;
    private boolean didDismiss = false;

    //DEBUG
    private static final boolean DEBUG_SKIP_NUF = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A pending kill finishes this instance before any layout or ad setup and clears the flag,
        // so the next launch proceeds normally.
        if (killed) {
            finish();
            killed = false;
            return;
        }

        if (LimitedEvent.isFirst("app_install")) {
            Application.getAnalytics().log(Analytics.APP_install);
        }

        setContentView(R.layout.splash_activity);
        showTime = new Date().getTime();
        // The listener is handed over here; a true result means the minimum delay alone is not
        // enough to leave.
        blockedForSync = PromoController.shouldBlockForSync(syncCompleteListener);
        AdManager.initialize(this);

        // The first dismissal check runs after splashDurationMs.
        handler.postDelayed(delayedDismiss, splashDurationMs);
	}



    @Override
    protected void onResume() {
        super.onResume();
        if (killed) {
            finish();
            killed = false;
        }
    }

    /**
     * Marking dismissed and dropping the posted check stops a late sync completion or tick from
     * opening home from a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        didDismiss = true;
        handler.removeCallbacks(delayedDismiss);
        super.onDestroy();
    }

    public static void kill() {
        killed = true;
    }

    public static void revive() {
        killed = false;
    }

    /**
     * With a sync finishing at 700 ms, isTimeElapsed is false and nothing happens here; the 1000
     * ms tick then sees blockedForSync false and goes home.
     */
    PromoController.SyncCompleteListener syncCompleteListener = new PromoController.SyncCompleteListener() {
        @Override
        public void onSyncComplete() {
            blockedForSync = false;
            if (isTimeElapsed() && !didDismiss) {
                didDismiss = true;
                handler.removeCallbacks(delayedDismiss);
                goHome();
            }
        }
    };

    private Handler handler = new Handler();
    private Runnable delayedDismiss = new Runnable() {
        @Override
        public void run() {
            // With a sync that never ends, ticks run at about 1000, 2000 and 3000 ms; only the
            // third exceeds 2500 ms and goes home.
            if (blockedForSync && !isMaxTimeElapsed()) {
                handler.postDelayed(delayedDismiss, 1000);
            } else {
                didDismiss = true;
                goHome();
            }
        }
    };

    /**
     * Strictly greater, so exactly 1000 ms elapsed still counts as too early.
     */
    private boolean isTimeElapsed() {
        return (new Date().getTime() - showTime) > splashDurationMs;
    }

    private boolean isMaxTimeElapsed() {
        return (new Date().getTime() - showTime) > splashMaxDurationMs;
    }

    private void goHome() {
        Runnable openHome = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intents.Builder("home.VIEW").toIntent());
                SplashActivity.this.overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
            }
        };
        // With stored credentials the flow runs with no continuation and home opens at once;
        // otherwise openHome is passed to FlowManager as the continuation instead of being run
        // here.
        if (Preferences.haveCredentials()) {
            FlowManager.execute(Flow.InjectionPoint.ExistingUserLoginSuccess, null, SplashActivity.this);
            openHome.run();
        } else {
            FlowManager.execute(Flow.InjectionPoint.SplashActivityGoHome, openHome, SplashActivity.this);
        }
    }

}
