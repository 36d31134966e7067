/*
 * Holds one seat of a dice game as read from the server: the user, their DiceState and its
 * version, the dice last rolled, the score and per-game counters.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;

/**
 * One player's slot in a dice game.
 */
public class DicePlayer {
    @Expose private long userId;
    @Expose private DiceState state;
    @Expose private long stateVersion;
    @Expose private int[] rolledDice;
    @Expose private int score;
    @Expose private int gameBonusRollCount;
    @Expose private int fiveOfAKindCount;

    public long getUserId() {
        return userId;
    }

    public DiceState getState() {
        return state;
    }

    public void setState(DiceState state) {
        this.state = state;
    }

    public long getStateVersion() {
        return stateVersion;
    }

    public int[] getRolledDice() {
        return rolledDice;
    }

    public void setRolledDice(int[] rolledDice) {
        this.rolledDice = rolledDice;
    }

    public int getScore() {
        return score;
    }

    public int getGameBonusRollCount() {
        return gameBonusRollCount;
    }

    /**
     * Package-private; code outside this package reads it through DiceGame.getNumberOf5ofaKind.
     */
    int getFiveOfAKindCount() {
        return fiveOfAKindCount;
    }
}
