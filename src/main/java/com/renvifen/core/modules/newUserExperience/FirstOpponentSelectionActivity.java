package com.renvifen.core.modules.newUserExperience;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The new player's choice of a first opponent ("firstOpponentSelection.VIEW").
 */
public class FirstOpponentSelectionActivity extends BaseActivity {
}
