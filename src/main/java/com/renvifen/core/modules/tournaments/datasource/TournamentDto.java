package com.renvifen.core.modules.tournaments.datasource;

import android.content.res.Resources;

import com.android.internal.util.Predicate;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.functional.Identifiable;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tournament data as read from JSON. The three prize string lists are transient, so Gson skips
 * them; they are built from the prize lists on first access.
 */
public class TournamentDto implements Identifiable<String> {
    @Expose
    private String id;

    @Expose
    private Enums.Games game;

    @Expose
    private String name;

    @Expose
    private Date start;

    @Expose
    private Date end;

    @Expose
    private Enums.TournamentType type;

    @Expose
    private Enums.TournamentStatus status;

    @Expose
    private StandingsDto standings;

    @Expose
    private boolean isReentry;

    @Expose
    @Deprecated private int reentryCost;

    // true = the player has an extra entry to this tournament
    @Expose
    private boolean hasFreeEntry;

    @Expose
    private int promoId;

    @Expose
    @Deprecated private int firstEntryCost;

    @Expose
    private Date lastEntry;

    @Expose
    @Deprecated private int grandPrize;

    @Expose
    @Deprecated private int placePrize;

    @Expose
    @Deprecated private int honorableMentionPrize;

    @Expose
    private double honorableMentionRank;

    @Expose
    private double placeRank;

    @Expose
    private String iconUrl;

    @Expose
    private BuddiesStandingsDto buddiesStandings;

    @Expose
    private String buddiesLeaderboardId;

    @Expose
    private List<TournamentCommodity> grandPrizes;

    @Expose
    private List<TournamentCommodity> placePrizes;

    @Expose
    private List<TournamentCommodity> honorableMentionPrizes;

    @Expose
    private List<TournamentCommodity> entryCommodities;

    /**
     * Lazily built caches. Once set, they are never rebuilt, so later changes to the prize lists
     * do not show up here.
     */
    private transient List<String> grandPrizeStrings;
    private transient List<String> placePrizeStrings;
    private transient List<String> honorableMentionPrizeStrings;

    @Expose
    private Enums.LeaderboardRankMethod rankMethod;

    @Expose
    private Enums.TournamentSubType subType;

    @Expose
    private JsonElement metadata;

    @Expose
    private int level;

    @Expose
    private String leaderboardId;

    /**
     * @param id the value of this TournamentDto's id property
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the value of this TournamentDto's id property
     */
    public String getId() {
        return id;
    }

    /**
     * @return the value of this TournamentDto's game property
     */
    public Enums.Games getGame() {
        return game;
    }

    /**
     * @return the value of this TournamentDto's name property
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value of this TournamentDto's start date
     */
    public Date getStart() {
        return start;
    }

    /**
     * @return the value of this TournamentDto's end property
     */
    public Date getEnd() {
        return end;
    }

    /**
     * @return the value of this TournamentDto's type property
     */
    public Enums.TournamentType getType() {
        return type;
    }

    /**
     * @return the value of this TournamentDto's status property
     */
    public Enums.TournamentStatus getStatus() {
        return status;
    }

    /**
     * @param name the value of this TournamentDto's name property
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param type the value of this TournamentDto's type property
     */
    public void setType(Enums.TournamentType type) {
        this.type = type;
    }

    /**
     * @param status the value of this TournamentDto's status property
     */
    public void setStatus(Enums.TournamentStatus status) {
        this.status = status;
    }

    public void setHasFreeEntry(boolean hasFreeEntry) {
        this.hasFreeEntry = hasFreeEntry;
    }

    /**
     * @return the total quantity of this TournamentDto's grand prize commodities
     */
    public int getGrandPrize() {
        return sumCommodityQuantities(grandPrizes);
    }

    /**
     * @return the total quantity of this TournamentDto's place prize commodities
     */
    public int getPlacePrize() {
        return sumCommodityQuantities(placePrizes);
    }

    /**
     * @return the total quantity of this TournamentDto's honorable mention prize commodities
     */
    public int getHonorableMentionPrize() {
        return sumCommodityQuantities(honorableMentionPrizes);
    }

    /**
     * @return the value of this TournamentDto's standings property
     */
    public StandingsDto getStandings() {
        return standings;
    }

    /**
     * @return true if the user can reenter the tournament if they have already entered
     */
    public boolean isReentry() {
        return isReentry;
    }

    /**
     * @return true if the user has free entry to this tournament
     */
    public boolean hasFreeEntry() {
        return hasFreeEntry;
    }

    /**
     * @return the promo id associated with this tournament
     */
    public int getPromoId() {
        return promoId;
    }

    /**
     * @return a boolean value indicating whether or not the tournament has expired
     */
    public boolean isExpired() {
        // Requires a non-null end, because Date.after(null) throws NullPointerException.
        return new Date().after(end);
    }

    /**
     * @return a date representing the final time a user can enter the tournament
     */
    public Date getLastEntry() {
        return lastEntry;
    }

    /**
     * @return a URL representing an icon that is to be displayed with the tournament
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public BuddiesStandingsDto getBuddiesStandings() {
        return buddiesStandings;
    }

    public List<TournamentCommodity> getEntryCommodities() {
        return entryCommodities;
    }

    public List<TournamentCommodity> getGrandPrizes() {
        return grandPrizes;
    }

    public List<TournamentCommodity> getPlacePrizes() {
        return placePrizes;
    }

    public List<TournamentCommodity> getHonorableMentionPrizes() {
        return honorableMentionPrizes;
    }

    @NotNull
    public List<String> getGrandPrizeStrings() {
        // Built once and then reused for every call.
        if (grandPrizeStrings == null)
            grandPrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, grandPrizes);
        return grandPrizeStrings;
    }

    /**
     * Builds the prize text by how many grand prize strings there are. With 0 it uses the general
     * prize string, with 1 it uses "A", with 2 it uses "A & B", and with 3 or more it uses "A"
     * followed by the "and more" resource.
     */
    public String getPrizeDescription() {
        String prizeDescription;

        final Resources res = Application.getContext().getResources();
        final List<String> prizeStrings = getGrandPrizeStrings();

        if (prizeStrings.isEmpty()) {
            prizeDescription = res.getString(R.string.tournament_prize_general);
        } else if (prizeStrings.size() == 1) {
            prizeDescription = prizeStrings.get(0);
        } else if (prizeStrings.size() == 2) {
            prizeDescription = StringUtils.join(prizeStrings, " & ");
        } else {
            prizeDescription = prizeStrings.get(0) + res.getString(R.string.tournament_prize_and_more);
        }

        return prizeDescription;
    }


    @NotNull
    public List<String> getHonorableMentionPrizeStrings() {
        if (honorableMentionPrizeStrings == null) {
            honorableMentionPrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, honorableMentionPrizes);
        }
        return honorableMentionPrizeStrings;
    }

    @NotNull
    public List<String> getPlacePrizeStrings() {
        if (placePrizeStrings == null) {
            placePrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, placePrizes);
        }
        return placePrizeStrings;
    }

    public Enums.LeaderboardRankMethod getRankMethod() {
        return rankMethod;
    }

    public Enums.TournamentSubType getSubType() {
        return subType;
    }

    public int getLevel() {
        return level;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getBuddiesLeaderboardId() {
        return buddiesLeaderboardId;
    }

    @Override
    public String getIdentification() {
        return getId();
    }

    /**
     * Takes its own clock reading, not a caller's time.
     */
    public boolean isEnterable() {
        Date today = new Date();

        // If the last entry time is null then it is valid to enter the tournament.
        return lastEntry == null ||
                (today.before(lastEntry) && (start == null || today.after(start)));
    }

    /**
     * Get the commodity to use for entry into this tournament. Returns the first commodity the player can
     * afford, or null if that commodity is hidden; if none is affordable, returns the first non-hidden option.
     */
    @Nullable
    public TournamentCommodity getMyEntryCost() {
        // A free entry means no cost, so null here means nothing to pay. Null is also returned for
        // an empty or missing list.
        if (entryCommodities == null || entryCommodities.isEmpty() || hasFreeEntry)
            return null;

        TournamentCommodity result = null;

        // List order decides. The first affordable commodity ends the search even if it is hidden.
        // For example, [visible unaffordable A, hidden affordable B] gives null, and [visible
        // unaffordable A, visible unaffordable C] gives A.
        for (TournamentCommodity commodity : entryCommodities) {
            final int inventoryAmount = InventoryManager.getInstance().getQuantity(commodity.getKey());
            final int commodityAmount = commodity.getQuantity();
            boolean affordable = inventoryAmount >= commodityAmount;
            if (affordable) {
                result = commodity.isHidden() ? null : commodity;
                break;
            } else if (result == null && !commodity.isHidden()) {
                result = commodity;
            }
        }

        return result;
    }

    /**
     * Ignores start, so a tournament that has not begun yet still counts as current.
     */
    public static Predicate<TournamentDto> getIsCurrentTournamentDtoPredicate(@NotNull final Date now) {
        return new Predicate<TournamentDto>() {
            @Override
            public boolean apply(TournamentDto tournamentDto) {
                final Date lastEntry = tournamentDto.getLastEntry();
                return (lastEntry == null) || now.before(lastEntry);
            }
        };
    }

    /**
     * Combines isEnterable, which reads the clock itself, with checks against the given time. A
     * null start or lastEntry passes its own check.
     */
    public static Predicate<TournamentDto> getIsCurrentAndEnterableTournamentDtoPredicate(@NotNull final Date now) {
        return new Predicate<TournamentDto>() {
            @Override
            public boolean apply(TournamentDto t) {
                return t.isEnterable() &&
                        (t.getStart() == null || t.getStart().before(now)) &&
                        (t.getLastEntry() == null || now.before(t.getLastEntry()));
            }
        };
    }

    /**
     * Also true for tournaments that have not started yet, as long as the last entry is missing or
     * still ahead of the given time.
     */
    public static Predicate<TournamentDto> getIsOrWillBeEnterableTournamentDtoPredicate(@NotNull final Date now) {
        return new Predicate<TournamentDto>() {
            @Override
            public boolean apply(TournamentDto t) {
                final Date lastEntry = t.getLastEntry();
                return t.isEnterable() || (lastEntry == null || now.before(lastEntry));
            }
        };
    }

    public static final Function<TournamentDto, Enums.TournamentSubType> TOURNAMENT_DTO_TOURNAMENT_SUB_TYPE_FUNCTION =
            new Function<TournamentDto, Enums.TournamentSubType>() {
                @Override
                public Enums.TournamentSubType evaluate(TournamentDto tournamentDto) {
                    return tournamentDto.getSubType();
                }
            };

    public JsonElement getMetadata() {
        return metadata;
    }

    /**
     * Adds up every quantity, for example 100 and 5 give 105. An empty list folds to the start
     * value 0.
     */
    private int sumCommodityQuantities(List<TournamentCommodity> commodities) {
        return FP.foldl(
                FP.ADDITION_BINARY_OPERATOR,
                0,
                FP.map(TournamentCommodity.GET_QUANTITY_FUNCTION, commodities)
        ).intValue();
    }

}
