/*
 * Shows an AidInboxFragment filling the activity's content area.
 */
package com.renvifen.core.social.aid;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts the aid inbox.
 */
public class AidInboxActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after a recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AidInboxFragment()).commit();
        }
    }
}
