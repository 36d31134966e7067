/*
 * A screen that only hosts the prize fragment in its content area.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tournament prizes screen ("tournamentPrize.VIEW"): hosts TournamentPrizeFragment.
 */
public class TournamentPrizeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TournamentPrizeFragment())
                    .commit();
        }
    }
}
