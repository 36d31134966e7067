package com.renvifen.core.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.core.Application;

/**
 * Local flags kept across launches, keyed by their bool resource's entry name; the resource
 * gives the default.
 */
public class Flags {

    private static SharedPreferences store() {
        return Application.getContext().getSharedPreferences("flags", Context.MODE_PRIVATE);
    }

    public static boolean getFlag(int boolRes) {
        return store().getBoolean(Application.getRes().getResourceEntryName(boolRes),
                Application.getRes().getBoolean(boolRes));
    }

    public static void setFlag(int boolRes, boolean value) {
        store().edit().putBoolean(Application.getRes().getResourceEntryName(boolRes), value).apply();
    }
}
