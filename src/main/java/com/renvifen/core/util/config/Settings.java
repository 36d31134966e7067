package com.renvifen.core.util.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;

import java.util.Map;

/**
 * Settings that the server may tune, as loaded by {@link ConfigManager} and kept across launches.
 * A "mutable" setting is keyed by its resource's entry name, and the resource gives its default.
 */
public class Settings {

    static final String FILE = "server_settings";

    private static SharedPreferences store() {
        return Application.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored settings with the server's.
     */
    static void replaceAll(Map<String, String> settings) {
        SharedPreferences.Editor editor = store().edit().clear();
        for (Map.Entry<String, String> e : settings.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    public static String getString(String key, String def) {
        return store().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = store().getString(key, null);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public static int getInt(String key, int def) {
        String value = store().getString(key, null);
        return value == null ? def : Integer.parseInt(value);
    }

    private static Resources res() {
        return Application.getContext().getResources();
    }

    public static String getMutableString(int stringRes) {
        return getString(res().getResourceEntryName(stringRes), res().getString(stringRes));
    }

    public static boolean getMutableBoolean(int boolRes) {
        return getBoolean(res().getResourceEntryName(boolRes), res().getBoolean(boolRes));
    }

    public static int getMutableInt(int integerRes) {
        return getInt(res().getResourceEntryName(integerRes), res().getInteger(integerRes));
    }

    /**
     * The setting's JSON text parsed into cls.
     */
    public static <T> T getMutableObject(int stringRes, Class<T> cls) {
        return JsonParser.getDeserializingInstance().fromJson(getMutableString(stringRes), cls);
    }
}
