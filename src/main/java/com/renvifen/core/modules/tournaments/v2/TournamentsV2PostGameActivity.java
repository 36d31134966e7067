/*
 * A screen that only hosts PostGameFragment in its content area.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.tournaments.PostGameFragment;

/**
 * The summary after a finished tournament game ("tournamentsV2PostGame.VIEW", extra "game.id"):
 * hosts PostGameFragment.
 */
public class TournamentsV2PostGameActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PostGameFragment())
                    .commit();
        }
    }
}
