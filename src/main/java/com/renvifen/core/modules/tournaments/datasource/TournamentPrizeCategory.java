/*
 * Lists the prize tiers from highest to lowest, an order the prize screen pairs index by index
 * with its cutoffs and prize lists; each title is a string resource read on every getText call.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.Application;
import com.renvifen.core.R;

/**
 * A tournament's prize tiers, titled for the prize sections.
 */
public enum TournamentPrizeCategory {
    GRAND_PRIZE(R.string.tournament_prize_grand),
    PLACE(R.string.tournament_prize_winner_circle),
    HONORABLE_MENTION(R.string.tournament_prize_honorable_mention);

    private final int textRes;

    TournamentPrizeCategory(int textRes) {
        this.textRes = textRes;
    }

    public String getText() {
        return Application.getContext().getString(textRes);
    }
}
