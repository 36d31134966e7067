/*
 * Part of the game server stand-in: a tournament's leaderboard. Ranks the players' best scores
 * (Player1Score) of the finished games stored in state "games" with that TournamentId, and
 * gives each caller its own best score in a tournament's standings.
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TournamentRoutes {
    private TournamentRoutes() {
    }

    static void register(final GameServer s) {
        s.route("GET", "v3/tournaments/([^/]+)/leaderboard", call -> {
            String tournamentId = call.match.group(1);
            if (!HomeRoutes.tournaments(s).containsKey(tournamentId)) {
                throw new GameServer.Fail(404, 25009, "No such tournament");
            }
            Map<Long, Integer> best = bestScores(s, tournamentId);
            List<Map.Entry<Long, Integer>> ranked = new ArrayList<Map.Entry<Long, Integer>>(best.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray entries = new JsonArray();
            for (int i = 0; i < ranked.size(); i++) {
                ApiRoutes.User user = ApiRoutes.users(s).get(ranked.get(i).getKey());
                JsonObject player = new JsonObject();
                player.addProperty("UserId", user.userId);
                player.addProperty("Name", user.name);
                player.addProperty("DisplayName", user.name);
                player.addProperty("PictureUrlMedium", user.pictureUrlMedium);
                JsonObject entry = new JsonObject();
                entry.add("Player", player);
                entry.addProperty("Score", ranked.get(i).getValue());
                entry.addProperty("DisplayRank", i + 1);
                entries.add(entry);
            }
            return entries;
        });
    }

    /** Each player's best score (Player1Score) in the tournament's finished games. */
    static Map<Long, Integer> bestScores(GameServer s, String tournamentId) {
        Map<Long, Integer> best = new LinkedHashMap<Long, Integer>();
        for (JsonObject game : GameRoutes.games(s).values()) {
            int status = game.get("Status").getAsInt();
            if (game.has("TournamentId") && tournamentId.equals(game.get("TournamentId").getAsString())
                    && (status == 2 || status >= 4)) {
                long player = game.getAsJsonArray("Players").get(0).getAsLong();
                int score = game.has("Player1Score") ? game.get("Player1Score").getAsInt() : 0;
                if (!best.containsKey(player) || best.get(player) < score) {
                    best.put(player, score);
                }
            }
        }
        return best;
    }

    /** The tournament as the caller reads it: its standings, always answered, hold the caller's best score. */
    static JsonObject forCaller(GameServer s, GameServer.Call call, JsonObject tournament) {
        Integer best = bestScores(s, tournament.get("Id").getAsString()).get(ApiRoutes.currentUser(s, call).userId);
        if (!tournament.has("Standings")) {
            tournament.add("Standings", new JsonObject());
        }
        tournament.getAsJsonObject("Standings").addProperty("PlayerHighScore", best == null ? 0 : best);
        return tournament;
    }
}
