/*
 * Part of the game server stand-in: games (v3 and v2), their turns and single player.
 * State "games": Map of game id to the v3 game as the app reads it (UpperCamelCase JSON);
 * "messages": Map of game id to its chat messages; "world": the single-player world (Maps, Levels),
 * "levelStatuses": Map of user id to that user's level statuses.
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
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
        s.state.put("messages", new HashMap<String, JsonArray>());
        s.state.put("levelStatuses", new HashMap<Long, Map<Integer, Integer>>());
        s.state.put("world", world());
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
                long me = ApiRoutes.currentUser(s, call).userId;
                AchievementRoutes.applyTurn(s, me, data);
                for (String copied : new String[]{"Status", "WinningPlayerId", "ResigningPlayerId", "GameData"}) {
                    if (data.has(copied)) {
                        game.add(copied, data.get(copied));
                    }
                }
                // The first player's score: the last of the Scores that their turn posts.
                JsonArray scores = data.has("Scores") ? data.getAsJsonArray("Scores") : new JsonArray();
                if (scores.size() > 0 && game.getAsJsonArray("Players").get(0).getAsLong() == me) {
                    game.add("Player1Score", scores.get(scores.size() - 1));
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

        s.route("GET", "v2/games/([^/]+)", call -> v2(s, game(s, call)));
        // A chat message from the caller to the game's other player.
        s.route("POST", "v2/games/([^/]+)/messages", call -> {
            JsonObject game = game(s, call);
            JsonObject message = new JsonObject();
            message.addProperty("SenderId", ApiRoutes.currentUser(s, call).userId);
            message.add("Text", call.body.get("Text"));
            messages(s, game).add(message);
            return v2(s, game);
        });
        s.route("POST", "v2/games", call -> {
            JsonObject game = addGame(s, null, ApiRoutes.currentUser(s, call).userId, call.body.get("OpponentUserId").getAsLong());
            return v2(s, game);
        });
        s.route("POST", "v2/games/([^/]+)/turns", call -> {
            JsonObject game = game(s, call);
            game.addProperty("Version", game.get("Version").getAsLong() + 1);
            return v2(s, game);
        });

        s.route("GET", "v3/singleplayer/world", call -> {
            Map<Integer, Integer> statuses = levelStatuses(s, ApiRoutes.currentUser(s, call).userId);
            JsonObject world = ((JsonObject) s.state.get("world"));
            JsonObject answer = new JsonObject();
            answer.add("Maps", world.get("Maps"));
            JsonArray levels = new JsonArray();
            for (JsonElement level : world.getAsJsonArray("Levels")) {
                levels.add(level(s, statuses, level.getAsJsonObject().get("Id").getAsInt()));
            }
            answer.add("Levels", levels);
            return answer;
        });
        // The level after the last completed one; none when that was the last.
        s.route("GET", "v3/singleplayer/levels/next", call -> {
            Map<Integer, Integer> statuses = levelStatuses(s, ApiRoutes.currentUser(s, call).userId);
            JsonArray levels = ((JsonObject) s.state.get("world")).getAsJsonArray("Levels");
            int next = 0;
            for (int i = 0; i < levels.size(); i++) {
                if (Integer.valueOf(3).equals(statuses.get(levels.get(i).getAsJsonObject().get("Id").getAsInt()))) {
                    next = i + 1;
                }
            }
            return next < levels.size() ? level(s, statuses, levels.get(next).getAsJsonObject().get("Id").getAsInt()) : null;
        });
        s.route("POST", "v3/singleplayer/levels/(\\d+)", call -> {
            Map<Integer, Integer> statuses = levelStatuses(s, ApiRoutes.currentUser(s, call).userId);
            int id = Integer.parseInt(call.match.group(1));
            level(s, statuses, id);
            statuses.put(id, call.body.get("LevelStatus").getAsInt());
            return level(s, statuses, id);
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

    /** The single-player world: one map of three levels. */
    private static JsonObject world() {
        JsonObject world = new JsonObject();
        JsonObject map = new JsonObject();
        map.addProperty("Id", 1);
        map.addProperty("Name", "Boardwalk");
        map.addProperty("Status", 1);
        map.addProperty("UnlockRequirementType", 0);
        JsonArray maps = new JsonArray();
        maps.add(map);
        world.add("Maps", maps);
        JsonArray levels = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject level = new JsonObject();
            level.addProperty("Id", i);
            level.addProperty("Name", "Level " + i);
            levels.add(level);
        }
        world.add("Levels", levels);
        return world;
    }

    /** The chat messages of a game, oldest first: SenderId and Text. */
    @SuppressWarnings("unchecked")
    public static JsonArray messages(GameServer s, JsonObject game) {
        return ((Map<String, JsonArray>) s.state.get("messages"))
                .computeIfAbsent(game.get("GameId").getAsString(), id -> new JsonArray());
    }

    /** A user's single-player level statuses: level id to status (3 complete). */
    @SuppressWarnings("unchecked")
    private static Map<Integer, Integer> levelStatuses(GameServer s, long userId) {
        return ((Map<Long, Map<Integer, Integer>>) s.state.get("levelStatuses"))
                .computeIfAbsent(userId, id -> new HashMap<Integer, Integer>());
    }

    /** A level of the world with the user's status: as posted, else unlocked when it is the first or follows a completed one. */
    private static JsonObject level(GameServer s, Map<Integer, Integer> statuses, int id) {
        JsonArray levels = ((JsonObject) s.state.get("world")).getAsJsonArray("Levels");
        for (int i = 0; i < levels.size(); i++) {
            JsonObject level = levels.get(i).getAsJsonObject();
            if (level.get("Id").getAsInt() == id) {
                JsonObject answer = new JsonObject();
                answer.addProperty("Id", id);
                answer.add("Name", level.get("Name"));
                Integer previous = i == 0 ? Integer.valueOf(3) : statuses.get(levels.get(i - 1).getAsJsonObject().get("Id").getAsInt());
                answer.addProperty("Status", statuses.containsKey(id) ? statuses.get(id) : Integer.valueOf(3).equals(previous) ? 1 : 0);
                return answer;
            }
        }
        throw new GameServer.Fail(404, 404, "No such level");
    }

    /** A v2 answer: the game as a dice game, with its chat messages. */
    private static JsonObject v2(GameServer s, JsonObject game) {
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
        data.add("Messages", messages(s, game));
        return data;
    }
}
