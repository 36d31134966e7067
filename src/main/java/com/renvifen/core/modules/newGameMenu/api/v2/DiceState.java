/*
 * Holds a dice player's turn: whether they must play, the move, this turn's five dice, the list of
 * rolls, the turn count and whether the turn is over.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One dice player's turn state.
 */
public class DiceState {
    @Expose private boolean needsToPlay;
    @Expose private int move;
    @Expose private long stateVersion;
    /**
     * Starts as five zeros and gets a fresh five-slot array in clearDieRollSet.
     */
    @Expose private int[] currentTurn = new int[5];
    @Expose private List<int[]> rolls = new ArrayList<int[]>();
    @Expose private int turnCount;
    @Expose private boolean turnOver;

    public void setNeedsToPlay(boolean needsToPlay) {
        this.needsToPlay = needsToPlay;
    }

    public boolean isNeedsToPlay() {
        return needsToPlay;
    }

    public void setMove(int move) {
        this.move = move;
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public void setCurrentTurn(int[] currentTurn) {
        this.currentTurn = currentTurn;
    }

    public List<int[]> getRolls() {
        return rolls;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public boolean isTurnOver() {
        return turnOver;
    }

    /** Forgets the dice rolled this turn. */
    public void clearDieRollSet() {
        // Empties the roll list in place, so a list taken earlier from getRolls also becomes
        // empty; currentTurn is replaced, not zeroed in place.
        rolls.clear();
        currentTurn = new int[5];
    }
}
