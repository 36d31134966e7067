/*
 * Hosts TournamentInfoFragment over the whole content area. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores the existing one, and adding it
 * again would create a duplicate fragment.
 */
package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The current tournament's info screen ("tournamentInfo.VIEW"): hosts TournamentInfoFragment.
 */
public class TournamentInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TournamentInfoFragment())
                    .commit();
        }
    }
}
