package com.renvifen.core.modules.settings;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The players the player has blocked.
 */
public class BlockedUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_users_activity);
    }
}
