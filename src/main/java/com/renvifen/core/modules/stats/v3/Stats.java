package com.renvifen.core.modules.stats.v3;

import android.util.Pair;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

/**
 * A user's stats; the game's own part is read through Application.getStatsForJson.
 */
public class Stats {
    public interface GameSpecificStats {
        ArrayList<Pair> getStatsArray();

        String getSubtitle();

        Predicate<Integer> getFilter();
    }
}
