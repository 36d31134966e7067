/*
 * Pairs each banner log subcategory, made of a display label and a colour, with a
 * MoPubBannerAdLogger.LogType. It offers Function objects to convert between the three. The lookup
 * from LogType back to a constant uses a map built lazily on first use by inverting the
 * constant-to-LogType function over values(). getSubcategoryList maps the constants, taken in
 * declaration order, to their subcategories for the harness.
 */
package com.renvifen.core.ads.log.banner;

import android.graphics.Color;

import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public enum BannerAdLogEventSubcategoryEnum {
    MO_PUB_LOG(new BannerAdLogEventSubcategory("MoPub Log", Color.WHITE), MoPubBannerAdLogger.LogType.MO_PUB_LOG),
    MO_PUB_LIFECYCLE(new BannerAdLogEventSubcategory("MoPub Lifecycle", Color.RED), MoPubBannerAdLogger.LogType.MO_PUB_LIFECYCLE),
    PROXY_LIFECYCLE(new BannerAdLogEventSubcategory("Proxy Lifecycle", 0xffbf40bf), MoPubBannerAdLogger.LogType.PROXY_LIFECYCLE),
    NETWORK_LIFECYCLE(new BannerAdLogEventSubcategory("Network Lifecycle", Color.GREEN), MoPubBannerAdLogger.LogType.NETWORK_LIFECYCLE),
    NETWORK_LOG(new BannerAdLogEventSubcategory("Network Log", 0xff40bfff), MoPubBannerAdLogger.LogType.NETWORK_LOG);

    private BannerAdLogEventSubcategory bannerAdLogEventSubcategory;
    private MoPubBannerAdLogger.LogType logType;

    /**
     * Stays null until the first reverse lookup through the getter below.
     */
    private static Map<MoPubBannerAdLogger.LogType, BannerAdLogEventSubcategoryEnum> logTypeBannerAdLogEventSubcategoryEnumMap;

    // Methods
    private static Map<MoPubBannerAdLogger.LogType, BannerAdLogEventSubcategoryEnum> getLogTypeBannerAdLogEventSubcategoryEnumMap() {
        // Built on demand rather than during constant construction, because
        // BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_TYPE_FUNCTION is a static field set after the
        // constants and would still be null then.
        if (logTypeBannerAdLogEventSubcategoryEnumMap == null) {
            // Inverts the constant-to-LogType function over all constants, giving a map keyed by
            // LogType.
            logTypeBannerAdLogEventSubcategoryEnumMap = FP.flatInverseImage(BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_TYPE_FUNCTION, BannerAdLogEventSubcategoryEnum.values());
        }

        return logTypeBannerAdLogEventSubcategoryEnumMap;
    }

    // Getters
    public BannerAdLogEventSubcategory getBannerAdLogEventSubcategory() {
        return bannerAdLogEventSubcategory;
    }

    // Constructors
    BannerAdLogEventSubcategoryEnum(BannerAdLogEventSubcategory bannerAdLogEventSubcategory, MoPubBannerAdLogger.LogType logType) {
        this.bannerAdLogEventSubcategory = bannerAdLogEventSubcategory;
        this.logType = logType;
    }

    // Static Methods
    public static List<LogEventSubcategory> getSubcategoryList() {
        // values() returns the constants in declaration order, MO_PUB_LOG first and NETWORK_LOG
        // last.
        return FP.map(BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION, Arrays.asList(BannerAdLogEventSubcategoryEnum.values()));
    }

    // Functions
    public static final Function<BannerAdLogEventSubcategoryEnum, LogEventSubcategory>
        BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION = new Function<BannerAdLogEventSubcategoryEnum, LogEventSubcategory>() {
        @Override
        public LogEventSubcategory evaluate(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum) {
            return bannerAdLogEventSubcategoryEnum.getBannerAdLogEventSubcategory();
        }
    };

    /**
     * Yields null for a LogType that no constant carries, as Map.get finds no entry.
     */
    public static final Function<MoPubBannerAdLogger.LogType, BannerAdLogEventSubcategoryEnum>
        LOG_TYPE_BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_FUNCTION = new Function<MoPubBannerAdLogger.LogType, BannerAdLogEventSubcategoryEnum>() {
        @Override
        public BannerAdLogEventSubcategoryEnum evaluate(MoPubBannerAdLogger.LogType logType) {
            Map<MoPubBannerAdLogger.LogType, BannerAdLogEventSubcategoryEnum> logTypeBannerAdLogEventSubcategoryEnumMap = getLogTypeBannerAdLogEventSubcategoryEnumMap();
            return logTypeBannerAdLogEventSubcategoryEnumMap.get(logType);
        }
    };

    /**
     * Reads the private logType field directly, which is allowed from inside the enum. This
     * function is the one inverted to build the reverse map.
     */
    public static final Function<BannerAdLogEventSubcategoryEnum, MoPubBannerAdLogger.LogType>
            BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_TYPE_FUNCTION = new Function<BannerAdLogEventSubcategoryEnum, MoPubBannerAdLogger.LogType>() {
        @Override
        public MoPubBannerAdLogger.LogType evaluate(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum) {
            return bannerAdLogEventSubcategoryEnum.logType;
        }
    };
}
