/*
 * Builds most adapters from two factories, intCoded and stringCoded, each pairing a getter with a
 * lookup; Duration and Date have hand-written adapters. Every adapter is wrapped with nullSafe, so
 * JSON null and Java null map to each other in both directions without the functions being called.
 * getDeserializingInstance creates one Gson under the class lock, registers each adapter for its
 * exact class, and returns that same Gson to every later caller. APIRequest.getBody also uses it,
 * so the same settings apply to writing requests. The static adapter fields are set during class
 * initialization, before any static method runs, so the builder never receives a null adapter.
 */
package com.renvifen.core.api;

import com.cydero.functional.Function;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.api.v3.StatisticAggregationMethod;
import com.renvifen.core.modules.game.api.v3.StatisticCondition;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.MapStatus;
import com.renvifen.core.modules.singleplayer.model.MapUnlockRequirementType;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.util.Duration;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The project's JSON set-up: UpperCamelCase names, {@code @Expose} fields only, enums as their int
 * value, keys as strings, dates as ISO-8601 UTC (epoch millis are read too), durations in seconds.
 * Each adapter reads and writes, so a serializer and its deserializer are the same object.
 */
public class JsonParser {
    /**
     * The second name on each line is set from the first, so a serializer and its deserializer are
     * one adapter. Example: a TutorialType whose getValue is 3 is written as 3, and a 3 read from
     * JSON goes through TutorialType.valueOf(3).
     */
    public static final TypeAdapter<Enums.TutorialType> tutorialTypeSerializer = intCoded(Enums.TutorialType::getValue, Enums.TutorialType::valueOf), tutorialTypeDeserializer = tutorialTypeSerializer;
    public static final TypeAdapter<Enums.Games> gamesSerializer = intCoded(Enums.Games::getValue, Enums.Games::valueOf), gamesDeserializer = gamesSerializer;
    public static final TypeAdapter<Enums.AchievementScope> achievementScopeJsonSerializer = intCoded(Enums.AchievementScope::getValue, Enums.AchievementScope::valueOf), achievementScopeJsonDeserializer = achievementScopeJsonSerializer;
    public static final TypeAdapter<Enums.AchievementType> achievementTypeJsonSerializer = intCoded(Enums.AchievementType::getValue, Enums.AchievementType::valueOf), achievementTypeJsonDeserializer = achievementTypeJsonSerializer;
    public static final TypeAdapter<Enums.AchievementTrackingMethod> achievementTrackingMethodJsonSerializer = intCoded(Enums.AchievementTrackingMethod::getValue, Enums.AchievementTrackingMethod::valueOf), achievementTrackingMethodJsonDeserializer = achievementTrackingMethodJsonSerializer;
    public static final TypeAdapter<Enums.AchievementRewardType> achievementRewardTypeJsonSerializer = intCoded(Enums.AchievementRewardType::getValue, Enums.AchievementRewardType::valueOf), achievementRewardTypeJsonDeserializer = achievementRewardTypeJsonSerializer;
    public static final TypeAdapter<Enums.AchievementStatus> achievementStatusJsonSerializer = intCoded(Enums.AchievementStatus::getValue, Enums.AchievementStatus::valueOf), achievementStatusJsonDeserializer = achievementStatusJsonSerializer;
    public static final TypeAdapter<Enums.AchievementIncrementMode> achievementIncrementModeJsonSerializer = intCoded(Enums.AchievementIncrementMode::getValue, Enums.AchievementIncrementMode::valueOf), achievementIncrementModeJsonDeserializer = achievementIncrementModeJsonSerializer;
    public static final TypeAdapter<Enums.TournamentStatus> tournamentStatusSerializer = intCoded(Enums.TournamentStatus::getValue, Enums.TournamentStatus::valueOf), tournamentStatusDeserializer = tournamentStatusSerializer;
    public static final TypeAdapter<Enums.TournamentType> tournamentTypeSerializer = intCoded(Enums.TournamentType::getValue, Enums.TournamentType::valueOf), tournamentTypeDeserializer = tournamentTypeSerializer;
    public static final TypeAdapter<StatisticAggregationMethod> statisticAggregationMethodJsonSerializer = intCoded(StatisticAggregationMethod::getValue, StatisticAggregationMethod::valueOf), statisticAggregationMethodJsonDeserializer = statisticAggregationMethodJsonSerializer;
    public static final TypeAdapter<StatisticCondition> statisticConditionJsonSerializer = intCoded(StatisticCondition::getValue, StatisticCondition::valueOf), statisticConditionJsonDeserializer = statisticConditionJsonSerializer;
    public static final TypeAdapter<LevelStatus> levelStatusJsonSerializer = intCoded(LevelStatus::getValue, LevelStatus::valueOf), levelStatusJsonDeserializer = levelStatusJsonSerializer;
    public static final TypeAdapter<MapUnlockRequirementType> mapUnlockRequirementTypeJsonSerializer = intCoded(MapUnlockRequirementType::getValue, MapUnlockRequirementType::valueOf), mapUnlockRequirementTypeJsonDeserializer = mapUnlockRequirementTypeJsonSerializer;
    public static final TypeAdapter<MapStatus> mapStatusJsonSerializer = intCoded(MapStatus::getValue, MapStatus::valueOf), mapStatusJsonDeserializer = mapStatusJsonSerializer;
    /**
     * These two adapters have a single name each and are still registered in
     * getDeserializingInstance.
     */
    public static final TypeAdapter<Enums.StartContext> startContextTypeAdapter = intCoded(Enums.StartContext::getValue, Enums.StartContext::valueOf);
    public static final TypeAdapter<Enums.DeviceGameStatus> deviceGameStatusTypeAdapter = intCoded(Enums.DeviceGameStatus::getValue, Enums.DeviceGameStatus::valueOf);
    /**
     * These two are coded by getId and getLayoutId rather than getValue.
     */
    public static final TypeAdapter<Enums.CommodityItemType> commodityItemTypeJsonSerializer = intCoded(Enums.CommodityItemType::getId, Enums.CommodityItemType::valueOf), commodityItemTypeJsonDeserializer = commodityItemTypeJsonSerializer;
    public static final TypeAdapter<FastTrack.FastTrackLayout> fastTrackLayoutJsonSerializer = intCoded(FastTrack.FastTrackLayout::getLayoutId, FastTrack.FastTrackLayout::valueOf), fastTrackLayoutJsonDeserializer = fastTrackLayoutJsonSerializer;
    /**
     * Keys are written as JSON strings; CommodityKey is read back through fromString,
     * CommodityCategoryKey through its String constructor.
     */
    public static final TypeAdapter<CommodityKey> commodityKeyJsonSerializer = stringCoded(CommodityKey::getKey, CommodityKey::fromString), commodityKeyJsonDeserializer = commodityKeyJsonSerializer;
    public static final TypeAdapter<CommodityCategoryKey> commodityCategoryKeyJsonSerializer = stringCoded(CommodityCategoryKey::getKey, CommodityCategoryKey::new), commodityCategoryKeyJsonDeserializer = commodityCategoryKeyJsonSerializer;

    public static final TypeAdapter<Duration> durationJsonSerializer = new TypeAdapter<Duration>() {
        @Override
        public void write(JsonWriter out, Duration value) throws IOException {
            long ms = value.getDurationInMs();
            // Whole seconds are written as a long and anything else as a double: 90000 ms writes
            // 90, and 1500 ms writes 1.5.
            if (ms % 1000 == 0) {
                out.value(ms / 1000);
            } else {
                out.value(ms / 1000.0);
            }
        }

        @Override
        public Duration read(JsonReader in) throws IOException {
            // Seconds times 1000, truncated toward zero by the cast: 1.5 gives 1500 ms, and 0.0004
            // gives 0. nextDouble also accepts a quoted number.
            return new Duration((long) (in.nextDouble() * 1000));
        }
    }.nullSafe(), durationJsonDeserializer = durationJsonSerializer;

    public static final TypeAdapter<Date> dateSerializer = new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // Uses a fresh UTC formatter with milliseconds and a literal Z, so the output always
            // has the full pattern with three fraction digits.
            out.value(isoFormat().format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // A number token counts as epoch milliseconds, so 0 reads as the same instant that the
            // string form of epoch 0 gives.
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            // Any other token must be a string in the full pattern; text without the three-digit
            // .SSS part fails when the formatter reaches the missing dot.
            String text = in.nextString();
            try {
                return isoFormat().parse(text);
            } catch (ParseException e) {
                // The ParseException becomes an IOException, the checked type that
                // TypeAdapter.read may throw; the bad text stays in the message and the cause is
                // attached.
                throw new IOException("Bad date: " + text, e);
            }
        }
    }.nullSafe(), dateDeserializer = dateSerializer;

    /**
     * Null until the first call to getDeserializingInstance, then that one Gson for good.
     */
    private static Gson deserializingInstance;

    /**
     * Synchronized so that two threads making the first call cannot build two Gson objects.
     */
    public static synchronized Gson getDeserializingInstance() {
        if (deserializingInstance == null) {
            // UPPER_CAMEL_CASE turns a field named httpCode into the key HttpCode and data into
            // Data. Passing only STATIC to excludeFieldsWithModifiers replaces Gson's default,
            // which also skips transient fields, so transient fields such as APIRequest's handler
            // are left out only because they lack @Expose.
            deserializingInstance = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .excludeFieldsWithoutExposeAnnotation()
                    .excludeFieldsWithModifiers(Modifier.STATIC)
                    .registerTypeAdapter(Enums.TutorialType.class, tutorialTypeSerializer)
                    .registerTypeAdapter(Enums.Games.class, gamesSerializer)
                    .registerTypeAdapter(Enums.AchievementScope.class, achievementScopeJsonSerializer)
                    .registerTypeAdapter(Enums.AchievementType.class, achievementTypeJsonSerializer)
                    .registerTypeAdapter(Enums.AchievementTrackingMethod.class, achievementTrackingMethodJsonSerializer)
                    .registerTypeAdapter(Enums.AchievementRewardType.class, achievementRewardTypeJsonSerializer)
                    .registerTypeAdapter(Enums.AchievementStatus.class, achievementStatusJsonSerializer)
                    .registerTypeAdapter(Enums.AchievementIncrementMode.class, achievementIncrementModeJsonSerializer)
                    .registerTypeAdapter(Enums.TournamentStatus.class, tournamentStatusSerializer)
                    .registerTypeAdapter(Enums.TournamentType.class, tournamentTypeSerializer)
                    .registerTypeAdapter(StatisticAggregationMethod.class, statisticAggregationMethodJsonSerializer)
                    .registerTypeAdapter(StatisticCondition.class, statisticConditionJsonSerializer)
                    .registerTypeAdapter(LevelStatus.class, levelStatusJsonSerializer)
                    .registerTypeAdapter(MapUnlockRequirementType.class, mapUnlockRequirementTypeJsonSerializer)
                    .registerTypeAdapter(MapStatus.class, mapStatusJsonSerializer)
                    .registerTypeAdapter(Enums.StartContext.class, startContextTypeAdapter)
                    .registerTypeAdapter(Enums.DeviceGameStatus.class, deviceGameStatusTypeAdapter)
                    .registerTypeAdapter(Enums.CommodityItemType.class, commodityItemTypeJsonSerializer)
                    .registerTypeAdapter(FastTrack.FastTrackLayout.class, fastTrackLayoutJsonSerializer)
                    .registerTypeAdapter(CommodityKey.class, commodityKeyJsonSerializer)
                    .registerTypeAdapter(CommodityCategoryKey.class, commodityCategoryKeyJsonSerializer)
                    .registerTypeAdapter(Duration.class, durationJsonSerializer)
                    .registerTypeAdapter(Date.class, dateSerializer)
                    .create();
        }
        return deserializingInstance;
    }

    /**
     * A new formatter on each call, because SimpleDateFormat keeps mutable state while it formats
     * and parses and so cannot be shared between concurrent calls.
     */
    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone, the literal Z would be written after local time and parsed strings
        // would be read as local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Adapts a type that is stored as an int: write passes the value through toInt, and read
     * passes nextInt's result to fromInt. nextInt also accepts a quoted integer such as "2", but a
     * fractional number such as 2.5 throws NumberFormatException.
     */
    private static <E> TypeAdapter<E> intCoded(final Function<E, Integer> toInt, final Function<Integer, E> fromInt) {
        return new TypeAdapter<E>() {
            @Override
            public void write(JsonWriter out, E value) throws IOException {
                // toInt returns an Integer, so this picks JsonWriter.value(Number), which writes a
                // plain JSON number.
                out.value(toInt.evaluate(value));
            }

            @Override
            public E read(JsonReader in) throws IOException {
                // Whatever fromInt returns for an int it does not know is passed on unchanged as
                // the result.
                return fromInt.evaluate(in.nextInt());
            }
        }.nullSafe();
    }

    /**
     * The same shape for types kept as strings: write emits toText's result as a JSON string, and
     * read passes nextString's result to fromText. A bare number token is also accepted and handed
     * over as its text.
     */
    private static <E> TypeAdapter<E> stringCoded(final Function<E, String> toText, final Function<String, E> fromText) {
        return new TypeAdapter<E>() {
            @Override
            public void write(JsonWriter out, E value) throws IOException {
                out.value(toText.evaluate(value));
            }

            @Override
            public E read(JsonReader in) throws IOException {
                // A boolean or object token makes nextString throw IllegalStateException, so
                // fromText never sees it.
                return fromText.evaluate(in.nextString());
            }
        }.nullSafe();
    }
}
