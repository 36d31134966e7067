/*
 * Part of the game server stand-in: games (v3 and v2), their turns, single player and achievements.
 * State "games": Map of game id to the v3 game as the app reads it (UpperCamelCase JSON).
 */
package com.cydero.server;

import com.google.mygson.JsonArray;
import com.google.mygson.JsonElement;
import com.google.mygson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class GameRoutes {
    private GameRoutes() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, JsonObject> games(GameServer s) {
        return (Map<String, JsonObject>) s.state.get("games");
    }

    /** Adds a game whose first turn is the creator's (status 1, requested), and returns it. */
    public static JsonObject addGame(GameServer s, String gameId, long creator, long opponent) {
        JsonObject game = new JsonObject();
        game.addProperty("GameId", gameId == null ? UUID.randomUUID().toString() : gameId);
        game.addProperty("Status", 1);
        game.addProperty("CurrentTurn", 1);
        game.addProperty("CurrentPlayerId", creator);
        game.addProperty("Version", 1);
        game.addProperty("CreatedDate", System.currentTimeMillis());
        JsonArray players = new JsonArray();
        JsonObject users = new JsonObject();
        for (long id : new long[]{creator, opponent}) {
            players.add(Json.GSON.toJsonTree(id));
            ApiRoutes.User user = ApiRoutes.users(s).get(id);
            if (user != null) {
                JsonObject u = new JsonObject();
                u.addProperty("UserId", id);
                u.addProperty("Name", user.name);
                u.addProperty("DisplayName", user.name);
                u.addProperty("PictureUrlMedium", user.pictureUrlMedium);
                users.add(String.valueOf(id), u);
            }
        }
        game.add("Players", players);
        game.add("Users", users);
        games(s).put(game.get("GameId").getAsString(), game);
        return game;
    }

    static void register(final GameServer s) {
        s.state.put("games", new LinkedHashMap<String, JsonObject>());
        s.route("GET", "v3/games/([^/]+)", call -> answer(game(s, call)));
        s.route("POST", "v3/games", call -> {
            long me = ApiRoutes.currentUser(s, call).userId;
            JsonObject game = addGame(s, ApiRoutes.string(call.body, "GameId"), me, call.body.get("OpponentUserId").getAsLong());
            for (String copied : new String[]{"StartContext", "PhantomUserType", "PhantomUserId"}) {
                if (call.body.has(copied)) {
                    game.add(copied, call.body.get(copied));
                }
            }
            return answer(game);
        });
        // Applies the turn's commands; a turn that leaves the game open passes it to the other player.
        s.route("POST", "v3/games/([^/]+)/turns", call -> {
            JsonObject game = game(s, call);
            for (JsonElement element : call.body.getAsJsonArray("Commands")) {
                JsonObject command = element.getAsJsonObject();
                JsonObject data = command.getAsJsonObject("Data");
                if ("Confirm".equals(command.get("Type").getAsString())) {
                    game.addProperty("Status", 3);
                    continue;
                }
                for (String copied : new String[]{"Status", "WinningPlayerId", "ResigningPlayerId", "GameData"}) {
                    if (data.has(copied)) {
                        game.add(copied, data.get(copied));
                    }
                }
                int status = game.get("Status").getAsInt();
                if (status == 1 || status == 3) {
                    JsonArray players = game.getAsJsonArray("Players");
                    long current = game.get("CurrentPlayerId").getAsLong();
                    long next = players.get(0).getAsLong() == current ? players.get(1).getAsLong() : players.get(0).getAsLong();
                    game.addProperty("CurrentPlayerId", next);
                    game.addProperty("CurrentTurn", game.get("CurrentTurn").getAsInt() + 1);
                }
                game.addProperty("LastTurnDate", System.currentTimeMillis());
            }
            game.addProperty("Version", game.get("Version").getAsLong() + 1);
            return answer(game);
        });

        s.route("GET", "v2/games/([^/]+)", call -> v2(game(s, call)));
        s.route("POST", "v2/games", call -> {
            JsonObject game = addGame(s, null, ApiRoutes.currentUser(s, call).userId, call.body.get("OpponentUserId").getAsLong());
            return v2(game);
        });
        s.route("POST", "v2/games/([^/]+)/turns", call -> {
            JsonObject game = game(s, call);
            game.addProperty("Version", game.get("Version").getAsLong() + 1);
            return v2(game);
        });

        s.route("GET", "v3/singleplayer/world", call -> new JsonObject());
        s.route("GET", "v3/singleplayer/levels/next", call -> null);
        s.route("POST", "v3/singleplayer/levels/(\\d+)", call -> {
            JsonObject level = new JsonObject();
            level.addProperty("Id", Integer.parseInt(call.match.group(1)));
            level.add("Status", call.body.get("LevelStatus"));
            return level;
        });
    }

    private static JsonObject game(GameServer s, GameServer.Call call) {
        JsonObject game = games(s).get(call.match.group(1));
        if (game == null) {
            throw new GameServer.Fail(404, 6003, "No such game");
        }
        return game;
    }

    private static JsonObject answer(JsonObject game) {
        JsonObject data = new JsonObject();
        data.add("Game", game);
        return data;
    }

    /** A v2 answer: the game as a dice game, with no chat messages. */
    private static JsonObject v2(JsonObject game) {
        JsonObject dice = new JsonObject();
        for (String copied : new String[]{"GameId", "Status", "CurrentPlayerId", "Version", "CreatedDate"}) {
            dice.add(copied, game.get(copied));
        }
        JsonArray players = game.getAsJsonArray("Players");
        for (int i = 0; i < 2; i++) {
            JsonObject player = new JsonObject();
            player.add("UserId", players.get(i));
            dice.add("Player" + (i + 1), player);
        }
        JsonObject data = new JsonObject();
        data.add("Game", dice);
        data.add("Messages", new JsonArray());
        return data;
    }
}
