package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts PostGameFragment, the tournament summary of the game named by the "game.id" extra.
 */
public class PostGameActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PostGameFragment())
                    .commit();
        }
    }
}
