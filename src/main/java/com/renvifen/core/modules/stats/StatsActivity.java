/*
 * A full-screen host for StatsFragment, which is added as the activity's content.
 */
package com.renvifen.core.modules.stats;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts StatsFragment, a user's stats.
 */
public class StatsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the fragment manager restores the fragment that was already
        // added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatsFragment()).commit();
        }
    }
}
