package com.renvifen.core.modules.newUserExperience;

import android.os.Bundle;

import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The new player's choice of a first opponent ("firstOpponentSelection.VIEW"): the new-game menu's
 * choices.
 */
public class FirstOpponentSelectionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewGameMenuFragment()).commit();
        }
    }
}
