/*
 * Defines the JSON envelope passed between the core and Unity: a command, its name, a state map, a
 * results payload of type T and a config payload of type U. One static Gson instance handles both
 * directions. It writes only @Expose fields, names them in upper camel case, and uses custom
 * adapters for the command code, round state, enums, dates and commodity keys. Each BridgeMessage
 * carries an int wire code and, optionally, the full generic type its payload decodes to.
 * fromString reads the code first and then uses it to pick that type, and toString writes through
 * the same Gson so both directions agree on names and codes.
 */
package com.renvifen.bridge;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericRoundState;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.game.api.v3.StatisticAggregationMethod;
import com.renvifen.core.modules.game.api.v3.StatisticCondition;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.MapStatus;
import com.renvifen.core.modules.singleplayer.model.MapUnlockRequirementType;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerTurnConfig;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerWorldConfig;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.util.Duration;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * T is the Java type of Results and U the type of Config. Erasure hides them from Gson at run
 * time, so decoding needs the full Type passed to fromString. Without it Gson cannot tell which
 * classes to build for these two fields.
 */
public class BridgeData<T,U> {
    /**
     * Type used by fromString(String) for commands without their own type, and for commands whose
     * payload is generic turn results and config.
     */
    private static final Type DEFAULT_MESSAGE_TYPE = new TypeToken<BridgeData<GenericTurnResults, GenericTurnConfig>>(){}.getType();

    /**
     * Writes the command as its int code rather than its enum name, so the JSON holds
     * "Message":1005 and not the text COMMAND_UNITY_CORE_READY.
     */
    protected static JsonSerializer<BridgeMessage> bridgeMessageSerializer = new JsonSerializer<BridgeMessage>() {
        @Override
        public JsonElement serialize(BridgeMessage bridgeMessage, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(bridgeMessage.getValue());
        }
    };

    /**
     * Maps the int back through valueOf(int), so an unknown code such as 999 becomes COMMAND_NONE
     * instead of failing. A value that cannot be read as an int makes getAsInt throw.
     */
    protected static JsonDeserializer<BridgeMessage> bridgeMessageDeserializer = new JsonDeserializer<BridgeMessage>() {
        @Override
        public BridgeMessage deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return BridgeMessage.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Hands the stored value to the context, so it is written with the same Gson rules as every
     * other field.
     */
    protected static JsonSerializer<GenericRoundState> roundStateSerializer = new JsonSerializer<GenericRoundState>() {
        @Override
        public JsonElement serialize(GenericRoundState roundState, Type type, JsonSerializationContext jsonSerializationContext) {
            return jsonSerializationContext.serialize(roundState.getValue());
        }
    };

    /**
     * Keeps the element's raw JSON text without decoding it into fields. For example, an object
     * {"Score":3} is stored as the string {"Score":3}.
     */
    protected static JsonDeserializer<GenericRoundState> roundStateDeserializer = new JsonDeserializer<GenericRoundState>() {
        @Override
        public GenericRoundState deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            GenericRoundState state = new GenericRoundState();
            state.setValue(jsonElement.toString());
            return state;
        }
    };

    protected static Gson serializer = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .excludeFieldsWithoutExposeAnnotation()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .registerTypeAdapter(BridgeMessage.class, bridgeMessageSerializer)
            .registerTypeAdapter(BridgeMessage.class, bridgeMessageDeserializer)
            .registerTypeAdapter(GenericRoundState.class, roundStateSerializer)
            .registerTypeAdapter(GenericRoundState.class, roundStateDeserializer)

            .registerTypeAdapter(Enums.TutorialType.class, JsonParser.tutorialTypeDeserializer)
            .registerTypeAdapter(Enums.TutorialType.class, JsonParser.tutorialTypeSerializer)
            .registerTypeAdapter(Enums.Games.class, JsonParser.gamesDeserializer)
            .registerTypeAdapter(Enums.Games.class, JsonParser.gamesSerializer)
            .registerTypeAdapter(Enums.AchievementScope.class, JsonParser.achievementScopeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementScope.class, JsonParser.achievementScopeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementType.class, JsonParser.achievementTypeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementType.class, JsonParser.achievementTypeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementTrackingMethod.class, JsonParser.achievementTrackingMethodJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementTrackingMethod.class, JsonParser.achievementTrackingMethodJsonSerializer)
            .registerTypeAdapter(Enums.AchievementRewardType.class, JsonParser.achievementRewardTypeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementRewardType.class, JsonParser.achievementRewardTypeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementStatus.class, JsonParser.achievementStatusJsonSerializer)
            .registerTypeAdapter(Enums.AchievementStatus.class, JsonParser.achievementStatusJsonDeserializer)
            .registerTypeAdapter(Date.class, JsonParser.dateSerializer)
            .registerTypeAdapter(Date.class, JsonParser.dateDeserializer)
            .registerTypeAdapter(Enums.AchievementIncrementMode.class, JsonParser.achievementIncrementModeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementIncrementMode.class, JsonParser.achievementIncrementModeJsonSerializer)
            .registerTypeAdapter(Enums.TournamentStatus.class, JsonParser.tournamentStatusDeserializer)
            .registerTypeAdapter(Enums.TournamentStatus.class, JsonParser.tournamentStatusSerializer)
            .registerTypeAdapter(Enums.TournamentType.class, JsonParser.tournamentTypeDeserializer)
            .registerTypeAdapter(Enums.TournamentType.class, JsonParser.tournamentTypeSerializer)
            .registerTypeAdapter(StatisticAggregationMethod.class, JsonParser.statisticAggregationMethodJsonDeserializer)
            .registerTypeAdapter(StatisticAggregationMethod.class, JsonParser.statisticAggregationMethodJsonSerializer)
            .registerTypeAdapter(StatisticCondition.class, JsonParser.statisticConditionJsonDeserializer)
            .registerTypeAdapter(StatisticCondition.class, JsonParser.statisticConditionJsonSerializer)
            .registerTypeAdapter(LevelStatus.class, JsonParser.levelStatusJsonDeserializer)
            .registerTypeAdapter(LevelStatus.class, JsonParser.levelStatusJsonSerializer)
            .registerTypeAdapter(Duration.class, JsonParser.durationJsonDeserializer)
            .registerTypeAdapter(Duration.class, JsonParser.durationJsonSerializer)
            .registerTypeAdapter(MapUnlockRequirementType.class, JsonParser.mapUnlockRequirementTypeJsonDeserializer)
            .registerTypeAdapter(MapUnlockRequirementType.class, JsonParser.mapUnlockRequirementTypeJsonSerializer)
            .registerTypeAdapter(MapStatus.class, JsonParser.mapStatusJsonDeserializer)
            .registerTypeAdapter(MapStatus.class, JsonParser.mapStatusJsonSerializer)
            .registerTypeAdapter(Enums.StartContext.class, JsonParser.startContextTypeAdapter)
            .registerTypeAdapter(CommodityCategoryKey.class, JsonParser.commodityCategoryKeyJsonSerializer)
            .registerTypeAdapter(CommodityCategoryKey.class, JsonParser.commodityCategoryKeyJsonDeserializer)
            .registerTypeAdapter(CommodityKey.class, JsonParser.commodityKeyJsonDeserializer)
            .registerTypeAdapter(CommodityKey.class, JsonParser.commodityKeyJsonSerializer)
            .registerTypeAdapter(Enums.CommodityItemType.class, JsonParser.commodityItemTypeJsonDeserializer)
            .registerTypeAdapter(Enums.CommodityItemType.class, JsonParser.commodityItemTypeJsonSerializer)
            .registerTypeAdapter(FastTrack.FastTrackLayout.class, JsonParser.fastTrackLayoutJsonDeserializer)
            .registerTypeAdapter(FastTrack.FastTrackLayout.class, JsonParser.fastTrackLayoutJsonSerializer)
            .registerTypeAdapter(Enums.DeviceGameStatus.class, JsonParser.deviceGameStatusTypeAdapter)
            .create();

    /**
     * Codes from 1 to 34 are client-to-core commands, codes from 1000 up are core-to-Unity
     * commands, and 0 means none. The int code, not the ordinal, is what goes over the wire. Codes
     * must stay unique because valueOf(int) returns the first match.
     */
    public enum BridgeMessage {
        COMMAND_NONE(0),

        // Unity -> Core
        COMMAND_CLIENT_READY(1),
        /**
         * Decodes Results as ShowIapDto, while Config keeps the generic turn config.
         */
        COMMAND_CLIENT_SHOW_IAP(2, new TypeToken<BridgeData<ShowIapDto, GenericTurnConfig>>(){}.getType()),
        COMMAND_CLIENT_DISMISS_UNITY(3),
        COMMAND_CLIENT_PRELOAD_AD(4),
        /**
         * Passing DEFAULT_MESSAGE_TYPE decodes exactly as a null type would, because fromString
         * falls back to that same type.
         */
        COMMAND_CLIENT_INTERRUPT_TURN(5, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_END_TURN(6, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_ADJUST_INVENTORY(7, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_PURCHASE_COMMODITY(8, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_INTERRUPT_ROUND_AND_DISMISS(9, DEFAULT_MESSAGE_TYPE),
        @Deprecated
        COMMAND_CLIENT_ACHIEVEMENT_UNLOCKED(10),
        COMMAND_CLIENT_SHOW_CHAT(11),
        COMMAND_CLIENT_END_TUTORIAL(12),
        COMMAND_CLIENT_TRACK_EVENT(13, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_MINIMIZE_OVERLAY(14),
        COMMAND_CLIENT_MAXIMIZE_OVERLAY(15),
        COMMAND_CLIENT_SHOW_OVERLAY(16),
        COMMAND_CLIENT_SHOW_AD(17),
        COMMAND_CLIENT_SHOW_RESIGN_DIALOG(18),
        @Deprecated
        COMMAND_CLIENT_LOCAL_GAME_END(19),
        /**
         * Decodes Results as ProgressDto.
         */
        COMMAND_CLIENT_TRACK_ACHIEVEMENT_PROGRESS(20, new TypeToken<BridgeData<ProgressDto, GenericTurnConfig>>(){}.getType()),
        COMMAND_CLIENT_REQUEST_ACHIEVEMENT_SUMMARY(21),
        COMMAND_CLIENT_PROMPT_UPGRADE(22),
        COMMAND_CLIENT_SHOW_EARN_CURRENCY_PROMPT(23),
        COMMAND_CLIENT_PROMPT_INTERNAL_ERROR(24),
        COMMAND_CLIENT_SHOW_ACHIEVEMENTS(25),
        COMMAND_CLIENT_SHOW_DEVICE_STATS(26),
        COMMAND_CLIENT_SHOW_OPPONENT_CHATS(27),
        COMMAND_CLIENT_CHAT_MESSAGES_READ(28),
        COMMAND_CLIENT_CREATE_GAME(29, new TypeToken<BridgeData<CreateGameDto, GenericTurnConfig>>(){}.getType()),
        COMMAND_CLIENT_PICTURE_BRAG(30),
        COMMAND_CLIENT_SHOW_WORLD(31),
        COMMAND_CLIENT_SHOW_POPOVER(32),
        COMMAND_CLIENT_DOWNLOAD_CONTENT(33, new TypeToken<BridgeData<DownloadContentDto, GenericTurnConfig>>(){}.getType()),
        COMMAND_CLIENT_GAME_SCENE_LOADED(34),

        // Core -> Unity
        COMMAND_UNITY_NEW_TURN(1000, new TypeToken<BridgeData<GenericTurnResults,SinglePlayerTurnConfig>>(){}.getType()),
        COMMAND_UNITY_RESTORE_TURN(1001, new TypeToken<BridgeData<GenericTurnResults,SinglePlayerTurnConfig>>(){}.getType()),
        COMMAND_UNITY_UPDATE_INVENTORY(1002),
        REQUEST_UNITY_INTERRUPT_TURN(1003),
        COMMAND_UNITY_DID_DISMISS_IAP(1004),
        COMMAND_UNITY_CORE_READY(1005, new TypeToken<BridgeData<GenericTurnResults, CoreReadyDto>>(){}.getType()),
        COMMAND_UNITY_WILL_DISMISS_UNITY(1006),
        @Deprecated
        COMMAND_UNITY_UNPAUSE(1007),
        COMMAND_UNITY_START_TUTORIAL(1008),
        COMMAND_UNITY_BACK_BUTTON_PRESSED(1009),
        @Deprecated
        COMMAND_UNITY_PAUSE(1010),
        COMMAND_UNITY_CHAT_UPDATE(1011),
        COMMAND_UNITY_AD_WILL_SHOW(1012),
        COMMAND_UNITY_AD_WILL_DISMISS(1013),
        COMMAND_UNITY_SHOW_HARNESS(1014),
        COMMAND_UNITY_DISMISS_HARNESS(1015),
        COMMAND_UNITY_ACHIEVEMENT_COMPLETE(1016),
        /**
         * The TypeToken keeps the list's element type, so Gson builds AchievementWithProgressDto
         * items rather than plain maps.
         */
        COMMAND_UNITY_ACHIEVEMENT_SUMMARY(1017, new TypeToken<BridgeData<GenericTurnResults, ArrayList<AchievementWithProgressDto>>>(){}.getType()),
        COMMAND_UNITY_IAP_WILL_SHOW(1018),
        COMMAND_UNITY_IAP_WILL_DISMISS(1019),
        COMMAND_UNITY_CHAT_WILL_SHOW(1020),
        COMMAND_UNITY_CHAT_WILL_DISMISS(1021),
        COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_SHOW(1022),
        COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_DISMISS(1023),
        COMMAND_UNITY_UPDATE_SETTINGS(1024),
        COMMAND_UNITY_SHOW_IDLE_SCREEN(1025),
        COMMAND_UNITY_SHOW_VIEW(1026, new TypeToken<BridgeData<GenericTurnResults, ShowViewDto>>(){}.getType()),
        COMMAND_UNITY_SHOW_SINGLE_PLAYER(1027, new TypeToken<BridgeData<GenericTurnResults, SinglePlayerWorldConfig>>(){}.getType()),
        COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT(1028, new TypeToken<BridgeData<GenericTurnResults, DownloadedContentDto>>(){}.getType());

        /**
         * The wire code. The type field below holds the full payload Type, or null for commands
         * built with the one-argument constructor.
         */
        private int value;
        private Type type;
        BridgeMessage(int value, Type type) {
            this.value = value;
            this.type = type;
        }

        /**
         * Type stays null, so fromString(String) decodes this command with DEFAULT_MESSAGE_TYPE.
         */
        BridgeMessage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
        public Type getType(){
            return type;
        }
        /**
         * Looks up a code by a linear scan of values(). It returns the first constant with that
         * code, and COMMAND_NONE when none matches.
         */
        public static BridgeMessage valueOf(int value) {
            for(BridgeMessage message : values()){
                if(message.getValue() == value){
                    return message;
                }
            }
            return COMMAND_NONE;
        }
    }

    /**
     * Written as "Message" with the int code through bridgeMessageSerializer.
     */
    @Expose
    private BridgeMessage message;

    /**
     * Set only together with message in setMessage, so the JSON carries readable text like
     * COMMAND_CLIENT_READY. On decoding, Gson fills message and messageName separately, and the
     * two are not checked against each other.
     */
    @Expose
    private String messageName;

    /**
     * Values stay as raw JsonElement trees, so callers decode each entry themselves.
     */
    @Expose
    private Map<String, JsonElement> state;

    @Expose
    private T results;

    @Expose
    private U config;

    /**
     * Leaves message and messageName null until setMessage is called. Gson leaves out null fields
     * when writing, so toString then omits Message.
     */
    public BridgeData() {}
    public BridgeData(BridgeMessage message) {
        this.setMessage(message);
    }

    public BridgeMessage getMessage() {
        return message;
    }

    public U getConfig() {
        return config;
    }

    public Map<String, JsonElement> getState() {
        return state;
    }

    public T getResults() {
        return results;
    }

    /**
     * message.name() throws NullPointerException on null, so this setter cannot clear the command.
     */
    public void setMessage(BridgeMessage message) {
        this.message = message;
        this.messageName = message.name();
    }

    public void setConfig(U config) {
        this.config = config;
    }

    public void setState(Map<String, JsonElement> state) {
        this.state = state;
    }

    public void setResults(T results) {
        this.results = results;
    }


    /**
     * Decodes in two passes. The first pass keeps Results and Config as raw JSON only to learn the
     * command. The whole string is then parsed again with that command's own type. For example,
     * "Message":1027 first yields COMMAND_UNITY_SHOW_SINGLE_PLAYER, and the second pass decodes
     * Config as SinglePlayerWorldConfig. Commands without a type are parsed again with the default
     * type. The result is a raw type; callers cast to the generic form matching the command.
     */
    public static BridgeData fromString(String json) {
        // The first pass types both payloads as JsonElement, so any payload shape parses and only
        // the Message code is needed from it.
        BridgeData firstPass = BridgeData.fromString(json, new TypeToken<BridgeData<JsonElement, JsonElement>>(){}.getType());
        BridgeMessage message = firstPass.getMessage();
        // message is null when the JSON has no Message key. An unknown code arrives as
        // COMMAND_NONE, whose type is null, so both cases take the default type.
        if(message != null && message.getType() != null) {
            return BridgeData.fromString(json, message.getType());
        }
        return BridgeData.fromString(json, DEFAULT_MESSAGE_TYPE);
    }
    /**
     * Returns a raw BridgeData whose payload classes come from type. Malformed JSON makes Gson
     * throw a JsonParseException subclass.
     */
    public static BridgeData fromString(String json, Type type) {
        return BridgeData.serializer.fromJson(json, type);
    }

    @Override
    public String toString() {
        // Writes the payloads by their run-time classes with the same naming and @Expose rules, so
        // the output can be read back with fromString.
        return serializer.toJson(this);
    }
}
