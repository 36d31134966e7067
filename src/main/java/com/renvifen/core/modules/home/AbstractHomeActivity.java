package com.renvifen.core.modules.home;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.game.OverlayableActivity;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.amazon.AmazonTestHarness;
import com.renvifen.core.util.Config;

import java.util.List;

/**
 * Base of the home screens (phone and tablet): picks the layout, runs the home setup and
 * handles the launch intent on each resume. kill() makes the next created or resumed home
 * finish, as SplashActivity does.
 */
public abstract class AbstractHomeActivity extends OverlayableActivity {
    private static boolean killed;

    /** May be null when the theme has no action bar. */
    protected ActionBar actionBar;

    public static void kill() {
        killed = true;
    }

    abstract void setContentView();

    protected abstract void homeSetupIfNeeded();

    protected abstract void handleIntentIfNeeded();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        actionBar = getActionBar();
        finishIfKilled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finishIfKilled()) {
            homeSetupIfNeeded();
            handleIntentIfNeeded();
        }
    }

    /**
     * Center any manager calls which should happen upon login.
     */
    protected void onLoginEvent() {

        if (AchievementManager.achievementsEnabled()) {
            AchievementManager.getInstance().update(false);
        }

       StoreHelper.getItems(new StoreListener() {
           @Override
           public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
               // The store result is only used to write Amazon test data in test mode with the
               // Amazon store.
               if (Config.isTestMode() && Config.STORE == Enums.Store.AmazonMarketplace) {
                   AmazonTestHarness.writeAmazonTestData();
               }
           }
       });

        InventoryManager.getInstance().populate(false);

        if (getResources().getBoolean(R.bool.singleplayer_enabled)) {
            SinglePlayerManager.getWorldFromServer();
            SinglePlayerManager.getNextLevelFromServer();
        }
    }

    private boolean finishIfKilled() {
        if (killed) {
            killed = false;
            finish();
            return true;
        }
        return false;
    }
}
