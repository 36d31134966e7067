/*
 * Fills the screen with an IncentivizedMultiInviteFragment, which can read this activity's intent
 * to pick its starting tab.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The invite screen on phones: Facebook, SMS and new-game tabs.
 */
public class IncentivizedMultiInviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because a restored activity already has the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IncentivizedMultiInviteFragment()).commit();
        }
    }
}
