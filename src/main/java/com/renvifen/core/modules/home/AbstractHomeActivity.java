package com.renvifen.core.modules.home;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.modules.game.OverlayableActivity;

/**
 * Base of the home screens (phone and tablet): picks the layout, runs the home setup and
 * handles the launch intent on each resume. kill() makes the next created or resumed home
 * finish, as SplashActivity does.
 */
public abstract class AbstractHomeActivity extends OverlayableActivity {
    private static boolean killed;

    /** May be null when the theme has no action bar. */
    protected ActionBar actionBar;

    public static void kill() {
        killed = true;
    }

    abstract void setContentView();

    protected abstract void homeSetupIfNeeded();

    protected abstract void handleIntentIfNeeded();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        actionBar = getActionBar();
        finishIfKilled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finishIfKilled()) {
            homeSetupIfNeeded();
            handleIntentIfNeeded();
        }
    }

    private boolean finishIfKilled() {
        if (killed) {
            killed = false;
            finish();
            return true;
        }
        return false;
    }
}
