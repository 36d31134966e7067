/*
 * Hosts NewLeaderboardsFragment over the whole content area. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores the one already added, and adding
 * it again would stack a duplicate.
 */
package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tournament leaderboards screen ("leaderboards.VIEW"): hosts NewLeaderboardsFragment.
 */
public class LeaderboardsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NewLeaderboardsFragment())
                    .commit();
        }
    }
}
