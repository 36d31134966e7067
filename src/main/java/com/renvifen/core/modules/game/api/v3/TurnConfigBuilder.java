package com.renvifen.core.modules.game.api.v3;

import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;

/**
 * Fills a turn config with the app's settings for the game.
 */
public class TurnConfigBuilder {
    protected final GenericTurnConfig config;

    public TurnConfigBuilder() {
        this(new GenericTurnConfig());
    }

    protected TurnConfigBuilder(GenericTurnConfig config) {
        this.config = config;
    }

    public TurnConfigBuilder setAppSettings() {
        config.setAppSettings(Application.getInstance().getAppSettings());
        return this;
    }

    public TurnConfigBuilder setSoundSettings() {
        boolean soundEnabled = Preferences.getInstance().isSoundEnabled();
        config.setSoundSettings(soundEnabled, soundEnabled);
        return this;
    }

    /** Returns the config it was given (or made), not a copy. */
    public GenericTurnConfig build() {
        return config;
    }
}
