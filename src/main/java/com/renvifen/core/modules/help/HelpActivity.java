/*
 * Adds a HelpFragment as the whole content view only on first creation. After a recreate, the
 * fragment manager restores the one already there, so no second copy is added.
 */
package com.renvifen.core.modules.help;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts HelpFragment, the help screen ("help.VIEW", optional extra "help.section").
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HelpFragment()).commit();
        }
    }
}
