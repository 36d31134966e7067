/*
 * A screen that only hosts the tabbed tournament fragment in its content area.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tournament screen with its leaderboards ("tournamentV2Tabbed.VIEW"): hosts
 * TournamentsV2TabbedFragment.
 */
public class TournamentsV2TabbedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // another add would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TournamentsV2TabbedFragment())
                    .commit();
        }
    }
}
