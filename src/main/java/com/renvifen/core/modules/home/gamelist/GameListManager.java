package com.renvifen.core.modules.home.gamelist;

import android.support.v4.app.Fragment;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Refreshes the game list shown by the active screen after a turn is posted. The home screens tag
 * their GameListFragment with its class name.
 */
public class GameListManager {
    private static final GameListManager INSTANCE = new GameListManager();

    public static GameListManager getInstance() {
        return INSTANCE;
    }

    public void update() {
        BaseActivity activity = BaseActivity.getActiveInstance();
        if (activity == null) {
            return;
        }
        final Fragment fragment = activity.findFragmentByTag(GameListFragment.class.getCanonicalName());
        if (fragment instanceof GameListFragment && fragment.getView() != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((GameListFragment) fragment).update();
                }
            });
        }
    }
}
