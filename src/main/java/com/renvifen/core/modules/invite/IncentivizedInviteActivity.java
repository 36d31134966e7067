/*
 * Fills the screen with one SMS InviteTabFragment, without the surrounding tabs.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Invite friends by SMS to earn the SMS incentive.
 */
public class IncentivizedInviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InviteTabFragment(IncentivizedMultiInviteFragment.InviteType.SMS, true)).commit();
        }
    }
}
