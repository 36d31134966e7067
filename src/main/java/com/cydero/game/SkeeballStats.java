/*
 * Holds four Gson-exposed skeeball counters and turns them into a freshly labelled list of
 * label/value pairs on each getStatsArray call. The list is rebuilt in a fixed order: power-ups
 * used, top tournament score, tournaments played, bonus boards played. Each label comes from a
 * string resource resolved through Application.getContext(). That makes the call depend on that
 * context being available.
 */
package com.cydero.game;

import android.util.Pair;

import com.android.internal.util.Predicate;
import com.google.gson.annotations.Expose;
import com.cydero.skeeball.R;
import com.renvifen.core.modules.stats.v3.Stats;

import java.util.ArrayList;

public class SkeeballStats implements Stats.GameSpecificStats {

    private ArrayList<Pair> statsArray = new ArrayList<Pair>();

    @Expose
    private int powerUpsUsed;

    @Expose
    private int bonusBoardsPlayed;

    @Expose
    private int tournamentsEntered;

    @Expose
    private int topTournamentScore;

    /**
     * Returns the same list object each time, cleared and refilled, so a list held from an earlier
     * call changes too.
     */
    @Override
    public ArrayList<Pair> getStatsArray() {
        populateStatsArray();
        return statsArray;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public int getPowerUpsUsed() {
        return powerUpsUsed;
    }

    public int getBonusBoardsPlayed() { return bonusBoardsPlayed; }

    public int getTournamentsEntered() { return tournamentsEntered; }

    public int getTopTournamentScore() { return topTournamentScore; }

    /**
     * Accepts every integer, so nothing is filtered out.
     */
    @Override
    public Predicate<Integer> getFilter() {
        return new Predicate<Integer>() {
            @Override
            public boolean apply(Integer o) {
                return true;
            }
        };
    }

    private void populateStatsArray() {
        statsArray.clear();
        addToArray(R.string.stat_power_ups_used, getPowerUpsUsed());
        addToArray(R.string.stat_top_tournament_score, getTopTournamentScore());
        addToArray(R.string.stat_tournaments_played, getTournamentsEntered());
        addToArray(R.string.stat_bonus_boards_played, getBonusBoardsPlayed());
    }

    /**
     * The value is boxed from an int getter, and the label is looked up fresh on each call, so it
     * follows the current locale.
     */
    private void addToArray(int labelId, Integer stat) {
        if(stat != null) {
            String statLabel = Application.getContext().getString(labelId);
            Pair statPair = new Pair<String, Integer>(statLabel, stat);
            statsArray.add(statPair);
        }
    }

}
