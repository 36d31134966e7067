/*
 * Hosts MyTournamentsFragment over the whole content area. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores the existing one, and adding it
 * again would stack a second copy.
 */
package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The player's tournaments screen ("myTournaments.VIEW"): hosts MyTournamentsFragment.
 */
public class MyTournamentsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MyTournamentsFragment())
                    .commit();
        }
    }
}
