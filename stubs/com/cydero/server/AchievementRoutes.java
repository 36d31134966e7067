/*
 * Part of the game server stand-in: achievements.
 * State "achievements": List of achievement definitions as the app reads them (UpperCamelCase
 * JSON: Id, Title, Description, Type, Scope, Metric, MetricQuantity, Order);
 * "achievementProgress": Map of user id to a Map of achievement id to that user's progress.
 * The progress the app posts with a turn (CoreAchievements in the results of the turn's
 * GameData) becomes its user's progress.
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AchievementRoutes {
    private AchievementRoutes() {
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> achievements(GameServer s) {
        return (List<JsonObject>) s.state.get("achievements");
    }

    /** The user's progress by achievement id. */
    @SuppressWarnings("unchecked")
    public static Map<Integer, Integer> progress(GameServer s, long userId) {
        Map<Long, Map<Integer, Integer>> all = (Map<Long, Map<Integer, Integer>>) s.state.get("achievementProgress");
        if (!all.containsKey(userId)) {
            all.put(userId, new HashMap<Integer, Integer>());
        }
        return all.get(userId);
    }

    static void register(final GameServer s) {
        s.state.put("achievements", new ArrayList<JsonObject>());
        s.state.put("achievementProgress", new HashMap<Long, Map<Integer, Integer>>());
        // Each definition with the caller's progress; one whose progress reached its quantity is
        // ready for completion (status 1), the others incomplete (0).
        s.route("GET", "v3/achievements", call -> {
            Map<Integer, Integer> progress = progress(s, ApiRoutes.currentUser(s, call).userId);
            JsonArray answer = new JsonArray();
            for (JsonObject definition : achievements(s)) {
                JsonObject a = new JsonObject();
                for (Map.Entry<String, JsonElement> field : definition.entrySet()) {
                    a.add(field.getKey(), field.getValue());
                }
                Integer done = progress.get(definition.get("Id").getAsInt());
                int metricProgress = done == null ? 0 : done;
                a.addProperty("MetricProgress", metricProgress);
                a.addProperty("Status", metricProgress >= definition.get("MetricQuantity").getAsInt() ? 1 : 0);
                answer.add(a);
            }
            return answer;
        });
    }

    /** Takes the progress that a turn's command posts (CoreAchievements in its GameData's Results). */
    static void applyTurn(GameServer s, long userId, JsonObject data) {
        String gameData = ApiRoutes.string(data, "GameData");
        JsonElement results = gameData == null ? null : new JsonParser().parse(gameData).getAsJsonObject().get("Results");
        if (results == null || !results.isJsonObject() || !results.getAsJsonObject().has("CoreAchievements")) {
            return;
        }
        for (JsonElement a : results.getAsJsonObject().getAsJsonArray("CoreAchievements")) {
            JsonObject achievement = a.getAsJsonObject();
            progress(s, userId).put(achievement.get("Id").getAsInt(), achievement.get("MetricProgress").getAsInt());
        }
    }
}
