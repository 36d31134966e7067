/*
 * Holds build and game settings in static fields so any code can read them without a context. The
 * constants come from BuildConfig at class load. initialize must run once early, before any other
 * field is read, because it fills the game, store, bundle, API version, currency, store layout,
 * drawer flag, package name and tablet size from resources and BuildConfig. isTestMode and
 * isKindle are worked out fresh on every call.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.cydero.skeeball.BuildConfig;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.StoreLayout;

/**
 * The app's build and game settings, set once by {@link #initialize(Context)} from the app's
 * resources and BuildConfig.
 */
public class Config {

    /**
     * A compile-time constant, so code branching on it can be dropped from builds where it is
     * false.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final boolean MEMORY_PROFILE = false;

    public static String VERSION = BuildConfig.VERSION_NAME;
    public static String VERSION_CODE = String.valueOf(BuildConfig.VERSION_CODE);
    public static boolean IS_LANDSCAPE;

    public static int API_VERSION;
    public static Enums.Games GAME;
    public static String GAME_NAME;
    public static Enums.Store STORE;
    public static Enums.Bundle BUNDLE;
    public static Enums.CurrencyType CURRENCY;
    public static StoreLayout STORE_LAYOUT;
    public static String PACKAGE_NAME;
    public static boolean USES_SLIDING_DRAWER;

    private static boolean largeTablet;

    public static void initialize(Context context) {
        Resources res = context.getResources();
        // Enum valueOf throws IllegalArgumentException unless the resource text exactly matches a
        // constant name. The same holds for the currency and store layout below.
        GAME = Enums.Games.valueOf(res.getString(R.string.config_game));
        GAME_NAME = res.getString(R.string.app_name);
        // Only the flavor "goog" selects GoogleCheckout; any other store flavor gives
        // AmazonMarketplace.
        STORE = "goog".equals(BuildConfig.FLAVOR_store) ? Enums.Store.GoogleCheckout : Enums.Store.AmazonMarketplace;
        BUNDLE = Enums.Bundle.fromString(res.getString(R.string.config_bundle));
        API_VERSION = res.getInteger(R.integer.config_api_version);
        CURRENCY = Enums.CurrencyType.valueOf(res.getString(R.string.config_currency));
        STORE_LAYOUT = StoreLayout.valueOf(res.getString(R.string.config_store_layout));
        USES_SLIDING_DRAWER = res.getBoolean(R.bool.config_uses_sliding_drawer);
        // Update builds its store link from this field, so that link needs initialize to have run
        // first.
        PACKAGE_NAME = BuildConfig.PACKAGE_NAME;
        // The mask keeps only the size bits. With the platform values LARGE = 3 and XLARGE = 4, a
        // large screen gives false and an xlarge screen gives true.
        largeTablet = (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isLargeTablet() {
        return largeTablet;
    }

    public static boolean useSlidingDrawer() {
        return USES_SLIDING_DRAWER;
    }

    public static boolean isTestMode() {
        // Read from preferences on each call, so a change takes effect without a restart.
        return Preferences.getBoolean("testMode");
    }

    public static boolean isKindle() {
        // The comparison ignores case, so "amazon" and "AMAZON" also count.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
