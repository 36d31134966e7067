package com.renvifen.core.modules.newUserExperience;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tutorial screen ("tutorial.VIEW").
 */
public class TutorialActivity extends BaseActivity {
}
