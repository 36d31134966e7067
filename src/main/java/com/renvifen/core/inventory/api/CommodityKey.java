/*
 * Wraps a commodity string in a typed key that can also carry Android resource ids for a display
 * name. Shared constants cover the known commodities and are listed in knownKeys. fromString scans
 * that list, so a string read back from a parcel maps to the constant that holds the name
 * resources. getName picks a plural string first, then a plain string, then the raw key text.
 */
package com.renvifen.core.inventory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.WrappedString;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommodityKey extends WrappedString {
    // these are the "well known" commodity keys
    public static final CommodityKey BonusRolls = new CommodityKey("BonusRoll", R.plurals.currency_bonus_roll);
    public static final CommodityKey Coins = new CommodityKey("Coins", R.plurals.currency_coin);
    public static final CommodityKey Dollar = new CommodityKey("USD");
    public static final CommodityKey NoAds = new CommodityKey("NoAds", 0, R.string.remove_ads);

    public static final CommodityKey Stars = new CommodityKey("Stars", R.plurals.commodity_key_star);
    public static final CommodityKey Energy = new CommodityKey("Energy", R.plurals.commodity_key_energy);

    public static final CommodityKey TournamentEntries = new CommodityKey("FreeTournaments", 0,
            R.string.tournament_subscription_key_description);

    // wordly keys
    public static final CommodityKey WildTiles = new CommodityKey("WordlyFreeTile");

    public static final CommodityKey ResetStats = new CommodityKey("ResetStats", 0, R.string.reset_stats);

    public static final CommodityKey Balls = new CommodityKey("Balls", R.plurals.commodity_key_ball);

    public static final CommodityKey UnknownScratcher = new CommodityKey("UnknownScratcher",
            R.plurals.commodity_key_scratcher);

    // keys that fromString resolves to the shared instances above
    public static final List<CommodityKey> knownKeys = new ArrayList<CommodityKey>();

    public CommodityKey(String key) {
        super(key);
    }

    /**
     * Zero means no resource. The single-argument constructor leaves both ids at zero, so such
     * keys name themselves by toString.
     */
    private int pluralsResourceId;
    private int nonPluralResourceId;

    public CommodityKey(@NotNull String key, int pluralResourceId) {
        super(key);
        this.pluralsResourceId = pluralResourceId;
    }

    public CommodityKey(@NotNull String key, int pluralResourceId, int nonPluralResourceId) {
        super(key);
        this.pluralsResourceId = pluralResourceId;
        this.nonPluralResourceId = nonPluralResourceId;
    }

    static {
        knownKeys.add(BonusRolls);
        knownKeys.add(Coins);
        knownKeys.add(Dollar);
        knownKeys.add(NoAds);
        knownKeys.add(Stars);
        knownKeys.add(Energy);
        knownKeys.add(TournamentEntries);
        knownKeys.add(WildTiles);

        knownKeys.add(ResetStats);
        knownKeys.add(Balls);
        knownKeys.add(UnknownScratcher);
    }

    /**
     * Linear scan that returns the first known key whose string is equal. An unmatched string
     * gives a new key with no name resources, so getName shows its toString text.
     */
    public static CommodityKey fromString(@NotNull String key) {
        for(CommodityKey commodityKey : knownKeys) {
            if(commodityKey.getKey().equals(key)) {
                return commodityKey;
            }
        }
        return new CommodityKey(key);
    }

    public String getName() {
        return getName(1);
    }

    /**
     * Tries the plural id first, then the plain id, then toString. Coins with quantity 5 uses the
     * currency_coin plural form for 5. NoAds skips its zero plural id and uses remove_ads. Dollar
     * has neither, so it returns toString.
     */
    public String getName(int quantity) {
        if (pluralsResourceId != 0) {
            return Application.getContext().getResources().getQuantityString(pluralsResourceId, quantity);
        }
        if (nonPluralResourceId != 0) {
            return Application.getContext().getString(nonPluralResourceId);
        } else {
            return toString();
        }
    }

    /**
     * Counts only positive ids as a name resource, so a key built with the one-argument
     * constructor reports false.
     */
    public boolean hasNameResource() {
        return pluralsResourceId > 0 || nonPluralResourceId > 0;
    }

    public static Parcelable.Creator<CommodityKey> CREATOR = new Parcelable.Creator<CommodityKey>() {
        @Override
        @Nullable
        public CommodityKey createFromParcel(Parcel in) {
            // The parcel carries no resource ids, even for a known string. Passing the string
            // through fromString restores the shared instance and its name.
            return fromString(in.readString());
        }

        @Override
        public CommodityKey[] newArray(int size) {
            return new CommodityKey[size];
        }
    };
}
