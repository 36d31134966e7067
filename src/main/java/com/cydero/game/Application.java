/*
 * Game Application subclass that sets version and orientation config when created. It also
 * registers the game's displayable commodity keys (the currency, the machine types and the supply
 * power-ups) into the shared CommodityKey.knownKeys list, and installs a RealUnityPlayer. The core
 * framework asks it for a store parser, a commodity display data source and a level-badge data
 * source. Each getter builds its object on the first call and returns that same instance
 * afterwards. Stats JSON is deserialized into SkeeballStats, and the app settings map gains the
 * tilt-control preference.
 */
package com.cydero.game;

import com.google.gson.JsonElement;
import com.cydero.skeeball.R;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.datasources.CommodityDisplayDataSource;
import com.renvifen.core.modules.stats.v3.Stats;
import com.renvifen.core.modules.tournaments.datasource.LevelBadgeDrawableDataSource;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Application extends com.renvifen.core.Application {

    private SkeeballCommodityParser skeeballCommodityParser;
    private SkeeballCommodityDisplayDataSource skeeballCommodityDisplayDataSource;
    private SkeeballLevelBadgeDrawableDataSource skeeballLevelBadgeDrawableDataSource;

    @Override
    public void onCreate()
    {
        // Base application setup runs before any of the game's config values or keys are written.
        super.onCreate();

        // init config
        Config.VERSION = "1.8.1";
        Config.VERSION_CODE = "2101813681";
        Config.IS_LANDSCAPE = false;

        // Currency title display strings
        CommodityKey.knownKeys.add(new CommodityKey("Key", R.plurals.commodity_key_key));

        // Game type display strings
        CommodityKey.knownKeys.add(new CommodityKey("CandyLandMachine", 0, R.string.commodity_key_candyland));
        CommodityKey.knownKeys.add(new CommodityKey("PinballMachine", 0, R.string.commodity_key_pinball));
        CommodityKey.knownKeys.add(new CommodityKey("BasketballMachine", 0, R.string.commodity_key_basketball));
        CommodityKey.knownKeys.add(new CommodityKey("SpaceMachine", 0, R.string.commodity_key_space));
        CommodityKey.knownKeys.add(new CommodityKey("WesternMachine", 0, R.string.commodity_key_western));
        CommodityKey.knownKeys.add(new CommodityKey("JungleMachine", 0, R.string.commodity_key_jungle));
        CommodityKey.knownKeys.add(new CommodityKey("PirateMachine", 0, R.string.commodity_key_pirate));
        CommodityKey.knownKeys.add(new CommodityKey("FarmMachine", 0, R.string.commodity_key_farm));
        CommodityKey.knownKeys.add(new CommodityKey("WinterMachine", 0, R.string.commodity_key_winter));
        CommodityKey.knownKeys.add(new CommodityKey("ClassicMachine", 0, R.string.commodity_key_classic));
        CommodityKey.knownKeys.add(new CommodityKey("SecretMachine", 0, R.string.commodity_key_secret));

        // Skeeball power-up commodity keys
        CommodityKey.knownKeys.addAll(SkeeballCommodityParser.SkeeballSupplyItem.getCommodityKeys());

        // Assigned last, after every key is registered; unityPlayerWrapper is inherited from the
        // base class.
        unityPlayerWrapper = new RealUnityPlayer();
    }

    @Override
    public String getKey()
    {
        return "BjkTOnQ0XzoveXEFUlENCzxOJTgsJiAUFQRUEUpqHwMGGzVlABIXKA==";
    }

    @NotNull
    @Override
    public StoreCommodityParser getStoreCommodityParser() {
        // Created on the first call and cached in the field, so every later call returns the same
        // parser.
        if (skeeballCommodityParser == null)
            skeeballCommodityParser = new SkeeballCommodityParser();
        return skeeballCommodityParser;
    }

    @NotNull
    @Override
    public CommodityDisplayDataSource getCommodityDisplayDataSource() {
        if (skeeballCommodityDisplayDataSource == null)
            skeeballCommodityDisplayDataSource = new SkeeballCommodityDisplayDataSource();
        return skeeballCommodityDisplayDataSource;
    }

    @NotNull
    @Override
    public LevelBadgeDrawableDataSource getLevelBadgeDrawableDataSource() {
        // Same lazy pattern as the other getters: one badge data source, built on first use.
        if (skeeballLevelBadgeDrawableDataSource == null)
            skeeballLevelBadgeDrawableDataSource = new SkeeballLevelBadgeDrawableDataSource();

        return skeeballLevelBadgeDrawableDataSource;
    }

    @Nullable
    @Override
    public Stats.GameSpecificStats getStatsForJson(JsonElement jsonElement) {
        // Uses the shared deserializing JsonParser and returns the SkeeballStats result typed as
        // the generic game stats.
        return JsonParser.getDeserializingInstance().fromJson(jsonElement, SkeeballStats.class);
    }

    @Override
    public Map<String, String> getAppSettings() {
        Map<String, String> appSettings = super.getAppSettings();
        // The preference key comes from a string resource, so the stored preference and the
        // settings map entry use the same name.
        String tiltControlsKey = getString(R.string.settings_tilt_key);
        boolean tiltControlSetting = Preferences.getBoolean(tiltControlsKey, true);// this is defaulted to true
        // The map holds only strings, so the boolean becomes the text true or false and overrides
        // any base entry with that key.
        appSettings.put(tiltControlsKey, tiltControlSetting ? "true" : "false");
        return appSettings;
    }
}
