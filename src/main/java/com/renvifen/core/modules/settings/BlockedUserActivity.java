/*
 * Shows the blocked-players list by placing a BlockedUsersFragment as the whole content of the
 * activity.
 */
package com.renvifen.core.modules.settings;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts BlockedUsersFragment, the players the player has blocked.
 */
public class BlockedUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a first creation; after recreation the fragment manager
        // restores it, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BlockedUsersFragment())
                    .commit();
        }
    }
}
