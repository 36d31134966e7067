/*
 * Shows the achievements screen by adding an AchievementsFragment over the content; only on a
 * fresh start, since a restored state brings the fragment back itself.
 */
package com.renvifen.core.modules.achievements;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts AchievementsFragment, the player's achievements with their progress.
 */
public class AchievementsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AchievementsFragment()).commit();
        }
    }
}
