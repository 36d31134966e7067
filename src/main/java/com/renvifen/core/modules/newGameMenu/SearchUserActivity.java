/*
 * Shows the user search fragment, adding it only on first creation so a recreated activity keeps
 * the restored one instead of stacking a second.
 */
package com.renvifen.core.modules.newGameMenu;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts the user search.
 */
public class SearchUserActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SearchUserFragment()).commit();
        }
    }
}
