package com.renvifen.core.modules.help;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The help screen ("help.VIEW", optional extra "help.section").
 */
public class HelpActivity extends BaseActivity {
}
