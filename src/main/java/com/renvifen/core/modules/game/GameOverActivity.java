/*
 * Puts the end-of-game fragment in the activity's content view, adding it only on a first create.
 */
package com.renvifen.core.modules.game;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts GameOverFragment, the end-of-game screen ("gameOver.VIEW" with "game.id").
 */
public class GameOverActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager brings the fragment back itself, so adding it again
        // would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GameOverFragment()).commit();
        }
    }
}
