/*
 * Part of the game server stand-in: user search, a random opponent and a user's stats.
 * State "stats": Map of user id to that user's game stats as the app reads them (UpperCamelCase
 * JSON, e.g. PowerUpsUsed); a user with none has all zero.
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class UserRoutes {
    private UserRoutes() {
    }

    @SuppressWarnings("unchecked")
    public static Map<Long, JsonObject> stats(GameServer s) {
        return (Map<Long, JsonObject>) s.state.get("stats");
    }

    static void register(final GameServer s) {
        s.state.put("stats", new HashMap<Long, JsonObject>());
        // The other users whose name holds the text, in any case.
        s.route("POST", "v3/users/search", call -> {
            long me = ApiRoutes.currentUser(s, call).userId;
            String text = ApiRoutes.string(call.body, "Name").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (ApiRoutes.User user : ApiRoutes.users(s).values()) {
                if (user.userId != me && user.name.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(brief(user));
                }
            }
            return found;
        });
        // The other registered user who has the fewest games with the caller.
        s.route("GET", "v3/users/random", call -> {
            long me = ApiRoutes.currentUser(s, call).userId;
            ApiRoutes.User picked = null;
            int fewest = Integer.MAX_VALUE;
            for (ApiRoutes.User user : ApiRoutes.users(s).values()) {
                if (user.guest || user.userId == me) {
                    continue;
                }
                int together = 0;
                for (JsonObject game : GameRoutes.games(s).values()) {
                    int found = 0;
                    for (JsonElement player : game.getAsJsonArray("Players")) {
                        if (player.getAsLong() == me || player.getAsLong() == user.userId) {
                            found++;
                        }
                    }
                    together += found == 2 ? 1 : 0;
                }
                if (together < fewest) {
                    picked = user;
                    fewest = together;
                }
            }
            if (picked == null) {
                throw new GameServer.Fail(404, 4001, "No opponent available");
            }
            return brief(picked);
        });
        s.route("GET", "v3/users/(\\d+)/stats", call -> {
            long userId = Long.parseLong(call.match.group(1));
            if (!ApiRoutes.users(s).containsKey(userId)) {
                throw new GameServer.Fail(404, 4001, "No such user");
            }
            JsonObject stats = stats(s).get(userId);
            return stats == null ? new JsonObject() : stats;
        });
    }

    private static JsonObject brief(ApiRoutes.User user) {
        JsonObject u = new JsonObject();
        u.addProperty("UserId", user.userId);
        u.addProperty("Name", user.name);
        u.addProperty("PictureUrlMedium", user.pictureUrlMedium);
        return u;
    }
}
