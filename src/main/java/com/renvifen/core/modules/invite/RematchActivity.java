/*
 * Fills the screen with a RematchFragment.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Start a new game with a friend.
 */
public class RematchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RematchFragment()).commit();
        }
    }
}
