/*
 * Hosts the game layout and manages its window: optional fullscreen, a muted system stream while
 * in the foreground, and keeping the screen on for a configured time after the last user
 * interaction. A static killed flag lets other code make the next onCreate or onResume finish the
 * activity instead of showing the game. While resumed, it registers a handler with
 * EndOfTurnOverlayFragment, so game.VIEW intents from there reach onNewIntent on the UI thread
 * instead of launching a new activity. startActivity redirects its own game.VIEW intents the same
 * way.
 */
package com.renvifen.core.modules.game;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.util.IntentHandler;

import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends OverlayableActivity {
    private static final String TAG = GameActivity.class.getCanonicalName();
    /**
     * Static and consumed on use: the first onCreate or onResume that sees it finishes its
     * activity and resets it, so one kill finishes one instance.
     */
    private static boolean killed = false;
    /**
     * Records whose handler is installed, so onDestroy of an older instance does not remove a
     * newer instance's handler.
     */
    private static IntentHandler sRegisteredHandler;
    private int mScreenOnInterval;
    private Timer mScreenOffTimer;
    private UnityOverlayView unityOverlayView;

    /**
     * Posts to the content view so onNewIntent runs on the UI thread. When there is no content
     * view yet, it returns false and the intent is reported as unhandled.
     */
    private IntentHandler gameInterceptHandler = new IntentHandler() {
        @Override
        public boolean handleIntent(final Intent intent) {
            boolean isHandled = false;
            if (Intents.isTargetAction(intent, "game.VIEW")) {
                View gameView = findViewById(android.R.id.content);
                if (gameView != null) {
                    gameView.post(new Runnable() {
                        @Override
                        public void run() {
                            onNewIntent(intent);
                        }
                    });
                    isHandled = true;
                }
            }
            return isHandled;
        }
    };

    public static void kill() {
        killed = true;
    }

    public static void revive() {
        killed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        boolean hideStatusBar = getResources().getBoolean(R.bool.hide_status_bar_in_game);
        if (hideStatusBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        // A killed instance skips layout and setup, so mScreenOnInterval stays 0 and the onStart
        // timer does nothing.
        if (killed) {
            finish();
            killed = false;
        } else {
            AdManager.initialize(this);
            setContentView(R.layout.game_activity);
            // A value of 0 or less turns off the keep-screen-on handling entirely.
            mScreenOnInterval = getResources().getInteger(R.integer.screen_on_duration_in_ms);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopScreenOnTimer in onStop, so the timer only counts while the activity is
        // visible.
        startScreenOnTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (killed) {
            finish();
            killed = false;
        } else {
            AudioManager audioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Muted only while resumed; onPause always unmutes, including after the killed path,
            // which skipped muting.
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

            EndOfTurnOverlayFragment.setIntentHandler(gameInterceptHandler);
            // Recorded so onDestroy can check whether this instance's handler is still the
            // registered one.
            sRegisteredHandler = gameInterceptHandler;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioManager audioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScreenOnTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance that resumed since then has replaced both values, and clearing here
        // would break its handler.
        if (sRegisteredHandler == gameInterceptHandler) {
            EndOfTurnOverlayFragment.setIntentHandler(null);
            sRegisteredHandler = null;
        }
    }

    /**
     * The screen is kept on until the timer fires, then the flag is cleared on the UI thread,
     * because the task runs on the Timer's own thread. With an interval of 30000, the screen may
     * turn off 30 seconds after the last start. Each call creates a new Timer, so callers cancel
     * the previous one first.
     */
    private void startScreenOnTimer() {
        if (mScreenOnInterval > 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mScreenOffTimer = new Timer();
            TimerTask screenOffTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            };
            mScreenOffTimer.schedule(screenOffTimerTask, mScreenOnInterval);
        }
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key event restarts the countdown, so the interval is measured from the
        // last interaction.
        stopScreenOnTimer();
        startScreenOnTimer();
    }

    private void stopScreenOnTimer() {
        // cancel discards any pending task and ends that Timer; a fresh one is created on the next
        // start.
        if (mScreenOffTimer != null) mScreenOffTimer.cancel();
    }

    @Override
    public void setOverlay(UnityOverlayView overlay) {
        // The previous overlay is removed before the new one is added, so only one overlay is
        // attached. If the layout is not found, the new overlay is not stored either.
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.gameBaseLayout);

        if (baseLayout != null) {
            baseLayout.removeView(unityOverlayView);
            unityOverlayView = overlay;
            baseLayout.addView(unityOverlayView);
        }
    }

    @Override
    public void showOverlay() {
        if (unityOverlayView != null) {
            // Visibility changes go through runOnUiThread, so callers on other threads can show or
            // hide the overlay.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unityOverlayView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideOverlay() {
        if (unityOverlayView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unityOverlayView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // game.VIEW intents are handled in place by this activity instead of starting another one.
        if (Intents.isTargetAction(intent, "game.VIEW")) {
            onNewIntent(intent);
        } else {
            super.startActivity(intent);
        }
    }
}
