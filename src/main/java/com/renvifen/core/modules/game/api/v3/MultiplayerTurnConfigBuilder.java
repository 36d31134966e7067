/*
 * Builds on TurnConfigBuilder around an existing config. setGame must be called before
 * setAllCoreFields, because that method reads the stored game.
 */
package com.renvifen.core.modules.game.api.v3;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.core.util.Preferences;

/**
 * Fills a turn config with a multiplayer game's players, the app's settings and the inventory.
 */
public class MultiplayerTurnConfigBuilder extends TurnConfigBuilder {
    private Game game;

    public MultiplayerTurnConfigBuilder(GenericTurnConfig existing) {
        super(existing);
    }

    public MultiplayerTurnConfigBuilder setGame(Game game) {
        this.game = game;
        return this;
    }

    /**
     * Fills in the players for the signed-in user, then the app and sound settings, then an
     * inventory made from the current commodities. If no game was set, config.setGame receives
     * null and throws.
     */
    public MultiplayerTurnConfigBuilder setAllCoreFields() {
        config.setGame(game, Preferences.getInstance().getUserId());
        setAppSettings();
        setSoundSettings();
        Inventory inventory = new Inventory();
        inventory.setLineItems(InventoryManager.getInstance().getCommodities());
        config.setInventory(inventory);
        return this;
    }
}
