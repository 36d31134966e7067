package com.renvifen.core.modules.home;

import android.content.Intent;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.UnityOverlayView;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.Preferences;

/**
 * Home on phones: the game list. Games open in their own activity, so no overlay is hosted here.
 */
public class HomeActivity extends AbstractHomeActivity {
    /** The launch intent already handled, so a resume with the same intent does nothing. */
    private Intent handledIntent;
    private boolean homeSetupDone;

    @Override
    void setContentView() {
        setContentView(R.layout.home_activity);
        if (getSupportFragmentManager().findFragmentById(R.id.home_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_fragment_container, Application.getInstance().getFragmentInstance(GameListFragment.class),
                            GameListFragment.class.getCanonicalName())
                    .commit();
        }
    }

    @Override
    protected void homeSetupIfNeeded() {
        // Once per home, as soon as there are credentials (after the login flow if there were none).
        if (!homeSetupDone && Preferences.haveCredentials()) {
            homeSetupDone = true;
            onLoginEvent();
        }
    }

    @Override
    protected void handleIntentIfNeeded() {
        Intent intent = getIntent();
        if (intent == handledIntent) {
            return;
        }
        handledIntent = intent;
        if (intent.getBooleanExtra(Intents.EXIT_APP, false)) {
            SplashActivity.kill();
            kill();
            finish();
        } else if (!Preferences.haveCredentials()) {
            LoginFlow.constructDefaultLoginFlow(this, null).start();
        } else {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityOnResume, null, this);
        }
    }

    @Override
    public void setOverlay(UnityOverlayView unityOverlayView) {
    }

    @Override
    public void showOverlay() {
    }

    @Override
    public void hideOverlay() {
    }
}
