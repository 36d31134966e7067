/*
 * Hosts the store screen: it marks itself as a promo-flow activity, takes its layout from Config,
 * and shows an upper-cased store title with up navigation when the action bar is enabled. It then
 * replays its launch intent through onNewIntent, so launch extras go through the same path as
 * later intents.
 */
package com.renvifen.core.modules.store;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;

public class StoreActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setPromoFlowActivity(true);

        setContentView(Config.STORE_LAYOUT.getActivityLayout());
        if (getResources().getBoolean(R.bool.action_bar_enabled)) {
            ActionBar actionBar = getActionBar();
            actionBar.setTitle(getResources().getString(R.string.action_bar_title_store).toUpperCase());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs after setContentView so the content is in place before intent extras are handled.
        onNewIntent(getIntent());
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The store item is hidden because the user is already in the store; when the base class
        // declines to show the menu, false is passed on unchanged.
        if (super.onPrepareOptionsMenu(menu)) {
            MenuItem storeItem = menu.findItem(R.id.menu_store);
            if (storeItem != null) {
                storeItem.setVisible(false);
            }
            return true;
        }
        return false;
    }

}
