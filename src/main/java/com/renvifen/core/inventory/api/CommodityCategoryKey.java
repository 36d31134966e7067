/*
 * Wraps a category string in a typed key, with shared instances for the known categories, a bulk
 * converter from string arrays, and a Parcelable creator that rebuilds a key from the single
 * string read from the parcel.
 */
package com.renvifen.core.inventory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.util.WrappedString;

import org.jetbrains.annotations.Nullable;

public class CommodityCategoryKey extends WrappedString {
    private static final String TAG = CommodityCategoryKey.class.getCanonicalName();

    public static final CommodityCategoryKey BonusRolls = new CommodityCategoryKey("BonusRolls");
    public static final CommodityCategoryKey Coins = new CommodityCategoryKey("Coins");
    public static final CommodityCategoryKey Advertisements = new CommodityCategoryKey("Advertisements");
    /**
     * The wrapped string is Subscriptions, not the field name, so code that matches on the string
     * must use Subscriptions.
     */
    public static final CommodityCategoryKey TournamentEntries = new CommodityCategoryKey("Subscriptions");
    public static final CommodityCategoryKey Themes = new CommodityCategoryKey("Themes");
    public static final CommodityCategoryKey Energy = new CommodityCategoryKey("Energy");
    public static final CommodityCategoryKey Maps = new CommodityCategoryKey("Maps");
    public static final CommodityCategoryKey PowerUps = new CommodityCategoryKey("PowerUps");
    public static final CommodityCategoryKey Scratchers = new CommodityCategoryKey("Scratchers");
    public static final CommodityCategoryKey IAPCurrency = new CommodityCategoryKey("IAPCurrency");

    public CommodityCategoryKey(String categoryKey) {
        super(categoryKey);
    }

    /**
     * Builds a new key for each string, in input order, without reusing the shared constants; an
     * empty array gives an empty array.
     */
    public static CommodityCategoryKey[] fromStringArray(String[] categoryKeys) {
        CommodityCategoryKey[] objs = new CommodityCategoryKey[categoryKeys.length];
        int i = 0;
        for (String categoryKey : categoryKeys)
            objs[i++] = new CommodityCategoryKey(categoryKey);
        return objs;
    }

    public static Parcelable.Creator<CommodityCategoryKey> CREATOR = new Parcelable.Creator<CommodityCategoryKey>() {
        @Override
        @Nullable
        public CommodityCategoryKey createFromParcel(Parcel in) {
            // Reads only the one string and always builds a new instance, unlike CommodityKey,
            // which maps known strings back to its shared constants.
            return new CommodityCategoryKey(in.readString());
        }

        @Override
        public CommodityCategoryKey[] newArray(int size) {
            return new CommodityCategoryKey[size];
        }
    };
}
