package com.renvifen.core.modules.tournaments.datasource;

import com.cydero.functional.Function;
import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * A quantity of a commodity: a prize or an entry cost of a tournament. Hidden ones are not shown.
 */
public class TournamentCommodity {
    public static final Function<TournamentCommodity, Integer> GET_QUANTITY_FUNCTION = new Function<TournamentCommodity, Integer>() {
        @Override
        public Integer evaluate(TournamentCommodity commodity) {
            return commodity.getQuantity();
        }
    };

    /** "quantity name", e.g. "500 Coins"; null for a hidden prize, which partialMap then drops. */
    public static final Function<TournamentCommodity, String> AWARD_STRING_FOR_PRIZE_FUNCTION = new Function<TournamentCommodity, String>() {
        @Override
        public String evaluate(TournamentCommodity commodity) {
            return commodity.isHidden() ? null : commodity.getQuantity() + " " + commodity.getKey().getName(commodity.getQuantity());
        }
    };

    @Expose
    private CommodityKey key;
    @Expose
    private int quantity;
    @Expose
    private boolean hidden;

    public CommodityKey getKey() {
        return key;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isHidden() {
        return hidden;
    }
}
