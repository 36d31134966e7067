/*
 * Carries the setup for one turn as @Expose fields, filled by builders through setters. setGame
 * and setAppSettings are package-private, so only code in this package, such as TurnConfigBuilder,
 * sets the game fields and the app settings.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.List;
import java.util.Map;

/**
 * Tells the game how to set up a turn: game, players, settings, inventory and chat.
 */
public class GenericTurnConfig {
    @Expose private String gameId;
    @Expose private boolean localGame;
    @Expose private long userId;
    @Expose private long opponentUserId;
    @Expose private String opponentName;
    @Expose private boolean tournament;
    @Expose private boolean useSplitView;
    @Expose private boolean musicEnabled;
    @Expose private boolean soundEffectsEnabled;
    @Expose private Enums.StartContext startGameContext;
    @Expose private int currentTurnIndex;
    /**
     * The count and the unreadMessages list are set separately; nothing here keeps the count equal
     * to the list size.
     */
    @Expose private int unReadMessageCount;
    @Expose private List<ChatMessage> unreadMessages;
    @Expose private Inventory inventory;
    @Expose private Map<String, String> appSettings;

    public String getGameId() {
        return gameId;
    }

    public boolean isLocalGame() {
        return localGame;
    }

    /**
     * Works out the opponent from the game as seen by userId. opponentUserId is 0 when players
     * holds no other id, and opponentName is null when users has no entry for the opponent.
     */
    void setGame(Game game, long userId) {
        gameId = game.getGameId();
        localGame = game.isLocal();
        this.userId = userId;
        opponentUserId = game.getOpponentUserId(userId);
        opponentName = game.getOpponentName(userId);
        tournament = game.isTournament();
    }

    public void setUseSplitView(boolean useSplitView) {
        this.useSplitView = useSplitView;
    }

    /**
     * The two switches are stored separately, although TurnConfigBuilder passes the same value for
     * both.
     */
    public void setSoundSettings(boolean musicEnabled, boolean soundEffectsEnabled) {
        this.musicEnabled = musicEnabled;
        this.soundEffectsEnabled = soundEffectsEnabled;
    }

    public void setStartGameContext(Enums.StartContext startGameContext) {
        this.startGameContext = startGameContext;
    }

    public void setCurrentTurnIndex(int currentTurnIndex) {
        this.currentTurnIndex = currentTurnIndex;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public void setUnreadMessages(List<ChatMessage> unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    void setAppSettings(Map<String, String> appSettings) {
        this.appSettings = appSettings;
    }
}
