/*
 * Shows the new-game menu fragment and then runs this activity's creation flow point with no
 * follow-up action.
 */
package com.renvifen.core.modules.newGameMenu;

import android.os.Bundle;

import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts the new-game menu.
 */
public class NewGameMenuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores it, and adding again would stack a second menu.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewGameMenuFragment()).commit();
        }
        FlowManager.execute(Flow.InjectionPoint.NewGameMenuActivityOnCreate, null, this);
    }
}
