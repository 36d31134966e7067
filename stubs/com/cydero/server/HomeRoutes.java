/*
 * Part of the game server stand-in: the paths of the home area's requests (game list, nudges,
 * suggestions, tournaments, promotions, blobs).
 * State "tournaments": Map of id to tournament, "promotions": List of promotions, both as the
 * app reads them (UpperCamelCase JSON).
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HomeRoutes {
    private HomeRoutes() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, JsonObject> tournaments(GameServer s) {
        return (Map<String, JsonObject>) s.state.get("tournaments");
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> promotions(GameServer s) {
        return (List<JsonObject>) s.state.get("promotions");
    }

    static void register(final GameServer s) {
        s.state.put("tournaments", new LinkedHashMap<String, JsonObject>());
        s.state.put("promotions", new ArrayList<JsonObject>());

        // The caller's games: those that list them among the players.
        s.route("GET", "v3/games", call -> {
            JsonElement me = Json.GSON.toJsonTree(ApiRoutes.currentUser(s, call).userId);
            JsonArray mine = new JsonArray();
            for (JsonObject game : GameRoutes.games(s).values()) {
                for (JsonElement player : game.getAsJsonArray("Players")) {
                    if (player.equals(me)) {
                        mine.add(game);
                    }
                }
            }
            return mine;
        });
        // The nudge time is kept on the game; the game list's next-nudge rule reads it.
        s.route("POST", "v3/games/([^/]+)/nudge", call -> {
            JsonObject game = GameRoutes.games(s).get(call.match.group(1));
            if (game == null) {
                throw new GameServer.Fail(404, 6003, "No such game");
            }
            game.addProperty("LastNudge", System.currentTimeMillis());
            return new JsonObject();
        });
        s.route("DELETE", "v3/games/([^/]+)", call -> {
            GameRoutes.games(s).remove(call.match.group(1));
            return new JsonObject();
        });
        // The other users with no running game with the caller, then the current tournament.
        s.route("GET", "v3/users/suggestions", call -> {
            long me = ApiRoutes.currentUser(s, call).userId;
            JsonArray suggestions = new JsonArray();
            for (ApiRoutes.User user : ApiRoutes.users(s).values()) {
                if (user.userId != me && !playing(s, me, user.userId)) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("Id", user.userId);
                    suggestion.addProperty("Name", user.name);
                    suggestion.addProperty("DisplayName", user.name);
                    suggestion.addProperty("PictureMedium", user.pictureUrlMedium);
                    suggestion.addProperty("LastLoginDate", user.lastLoginDate);
                    suggestion.addProperty("Type", 5);
                    suggestions.add(suggestion);
                }
            }
            for (JsonObject tournament : tournaments(s).values()) {
                if (!tournament.has("LastEntry") || tournament.get("LastEntry").getAsLong() > System.currentTimeMillis()) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.add("Name", tournament.get("Name"));
                    suggestion.add("DisplayName", tournament.get("Name"));
                    suggestion.add("PictureMedium", tournament.get("IconUrl"));
                    suggestion.addProperty("Type", 10000);
                    suggestions.add(suggestion);
                    break;
                }
            }
            return suggestions;
        });

        s.route("GET", "v3/tournaments", call -> {
            JsonArray all = new JsonArray();
            for (JsonObject tournament : tournaments(s).values()) {
                all.add(TournamentRoutes.forCaller(s, call, tournament));
            }
            return all;
        });
        s.route("GET", "v3/tournaments/([^/]+)", call -> TournamentRoutes.forCaller(s, call, tournament(s, call)));
        // An entry: a game in the tournament, the caller's turn. Unless the tournament has a free
        // entry, it takes the first of its entry costs that the caller's inventory can pay.
        s.route("POST", "v3/tournaments/([^/]+)/games", call -> {
            JsonObject tournament = tournament(s, call);
            long me = ApiRoutes.currentUser(s, call).userId;
            boolean free = tournament.has("HasFreeEntry") && tournament.get("HasFreeEntry").getAsBoolean();
            JsonArray costs = tournament.has("EntryCommodities") && !free ? tournament.getAsJsonArray("EntryCommodities") : new JsonArray();
            Map<String, Integer> held = StoreRoutes.held(s, "inventory", me);
            JsonObject paid = null;
            for (JsonElement element : costs) {
                JsonObject cost = element.getAsJsonObject();
                String key = cost.get("Key").getAsString();
                int quantity = cost.get("Quantity").getAsInt();
                if (held.getOrDefault(key, 0) >= quantity) {
                    StoreRoutes.add(held, key, -quantity);
                    paid = cost;
                    break;
                }
            }
            if (costs.size() > 0 && paid == null) {
                throw new GameServer.Fail(400, 15011, "Not enough to enter the tournament");
            }
            JsonObject game = GameRoutes.addGame(s, null, me, 0);
            game.add("TournamentId", tournament.get("Id"));
            game.addProperty("TournamentPricePaid", paid == null ? 0 : paid.get("Quantity").getAsInt());
            game.addProperty("Status", 3);
            return game;
        });

        s.route("GET", "v3/promotions", call -> Json.GSON.toJsonTree(promotions(s)));
        s.route("DELETE", "v3/blobs/(.+)", call -> new JsonObject());
    }

    /** Whether the two users have a game that is not over (status 2 rejected, 4 and up over). */
    private static boolean playing(GameServer s, long one, long other) {
        for (JsonObject game : GameRoutes.games(s).values()) {
            int status = game.get("Status").getAsInt();
            Set<Long> players = new HashSet<Long>();
            for (JsonElement player : game.getAsJsonArray("Players")) {
                players.add(player.getAsLong());
            }
            if (players.contains(one) && players.contains(other) && status != 2 && status < 4) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject tournament(GameServer s, GameServer.Call call) {
        JsonObject tournament = tournaments(s).get(call.match.group(1));
        if (tournament == null) {
            throw new GameServer.Fail(404, 25009, "No such tournament");
        }
        return tournament;
    }
}
