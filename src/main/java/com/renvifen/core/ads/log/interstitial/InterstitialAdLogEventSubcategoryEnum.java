/*
 * Five interstitial log subcategories, each pairing a display subcategory (label and colour) with
 * a MoPubInterstitialAdLogger LogType. Static Function constants convert between a constant, its
 * display subcategory and its LogType. A lazily built map inverts the LogType lookup, so a
 * logger's type can be resolved back to a constant. getSubcategoryList exposes the display
 * subcategories in declaration order for the log harness.
 */
package com.renvifen.core.ads.log.interstitial;

import android.graphics.Color;

import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger.LogType;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public enum InterstitialAdLogEventSubcategoryEnum {
    MO_PUB_LOG (new InterstitialAdLogEventSubcategory("MoPub Log", Color.WHITE), MoPubInterstitialAdLogger.LogType.MO_PUB_LOG),
    MO_PUB_LIFECYCLE (new InterstitialAdLogEventSubcategory("MoPub Lifecycle", Color.RED), MoPubInterstitialAdLogger.LogType.MO_PUB_LIFECYCLE),
    /**
     * Colours not taken from Color constants are written as ARGB ints whose leading 0xff makes
     * them fully opaque.
     */
    PROXY_LIFECYCLE (new InterstitialAdLogEventSubcategory("Proxy Lifecycle", 0xffbf40bf), MoPubInterstitialAdLogger.LogType.PROXY_LIFECYCLE),
    NETWORK_LIFECYCLE (new InterstitialAdLogEventSubcategory("Network Lifecycle", Color.GREEN), MoPubInterstitialAdLogger.LogType.NETWORK_LIFECYCLE),
    NETWORK_LOG (new InterstitialAdLogEventSubcategory("Network Log", 0xff40bfff), MoPubInterstitialAdLogger.LogType.NETWORK_LOG);

    /**
     * Used by getSubcategoryList to turn each constant into the display object it carries; the
     * narrower return type is allowed because a Java override may return a subtype.
     */
    public static final Function<InterstitialAdLogEventSubcategoryEnum, LogEventSubcategory> INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION = new Function<InterstitialAdLogEventSubcategoryEnum, LogEventSubcategory>() {
        @Override
        public InterstitialAdLogEventSubcategory evaluate(InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcategoryEnum) {
            return interstitialAdLogEventSubcategoryEnum.getInterstitialAdLogEventSubcategory();
        }
    };

    /**
     * Looks up the shared inverse map on every call; Map.get returns null for a LogType that no
     * constant carries.
     */
    public static final Function<LogType, InterstitialAdLogEventSubcategoryEnum> LOG_TYPE_INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_FUNCTION = new Function<LogType, InterstitialAdLogEventSubcategoryEnum>() {
        @Override
        public InterstitialAdLogEventSubcategoryEnum evaluate(LogType logType) {
            Map<LogType, InterstitialAdLogEventSubcategoryEnum> logTypeInterstitialAdLogEventSubcategoryEnumMap = getLogTypeInterstitialAdLogEventSubcategoryEnumMap();

            return logTypeInterstitialAdLogEventSubcategoryEnumMap.get(logType);
        }
    };

    public static final Function<InterstitialAdLogEventSubcategoryEnum, LogType> INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_TYPE_FUNCTION = new Function<InterstitialAdLogEventSubcategoryEnum, MoPubInterstitialAdLogger.LogType>() {
        @Override
        public LogType evaluate(InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcategoryEnum) {
            return interstitialAdLogEventSubcategoryEnum.logType;
        }
    };

    /**
     * Cache for the LogType-to-constant map; it stays null until the first lookup and is then
     * reused.
     */
    private static Map<LogType, InterstitialAdLogEventSubcategoryEnum> logTypeInterstitialAdLogEventSubcategoryEnumMap;

    public static Map<LogType, InterstitialAdLogEventSubcategoryEnum> getLogTypeInterstitialAdLogEventSubcategoryEnumMap() {
        if (logTypeInterstitialAdLogEventSubcategoryEnumMap == null) {
            // Built by inverting the constant-to-LogType function over all constants; since the
            // five constants carry five distinct LogTypes, each type maps back to exactly one
            // constant.
            logTypeInterstitialAdLogEventSubcategoryEnumMap = FP.flatInverseImage(INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_TYPE_FUNCTION, InterstitialAdLogEventSubcategoryEnum.values());
        }

        return logTypeInterstitialAdLogEventSubcategoryEnumMap;
    }

    private InterstitialAdLogEventSubcategory interstitialAdLogEventSubcategory;

    public InterstitialAdLogEventSubcategory getInterstitialAdLogEventSubcategory() {
        return interstitialAdLogEventSubcategory;
    }

    private LogType logType;

    InterstitialAdLogEventSubcategoryEnum(InterstitialAdLogEventSubcategory interstitialAdLogEventSubcategory, LogType logType) {
        this.interstitialAdLogEventSubcategory = interstitialAdLogEventSubcategory;
        this.logType = logType;
    }

    public static List<LogEventSubcategory> getSubcategoryList() {
        // Arrays.asList over values() keeps declaration order, so the list runs from MoPub Log to
        // Network Log.
        return FP.map(INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION, Arrays.asList(InterstitialAdLogEventSubcategoryEnum.values()));
    }
}
