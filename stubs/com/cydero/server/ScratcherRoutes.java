/*
 * Part of the game server stand-in: scratchers (scratch cards). State "scratcherPrizes": JsonArray
 * of the prizes a scratcher may hold (CommodityKey, Quantity), which tests may change.
 * "scratchersRevealed": Map of user id to how many scratchers the user has revealed. A user who
 * holds an UnknownScratcher in the inventory (StoreRoutes) has a next scratcher, numbered one past
 * that count; revealing it takes one UnknownScratcher and credits the prize that its number picks
 * from the list, each in turn.
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class ScratcherRoutes {
    private ScratcherRoutes() {
    }

    static void register(final GameServer s) {
        JsonArray prizes = new JsonArray();
        prizes.add(prize("Coins", 50));
        prizes.add(prize("StraightShot", 2));
        prizes.add(prize("MultiBall", 1));
        s.state.put("scratcherPrizes", prizes);
        s.state.put("scratchersRevealed", new HashMap<Long, Integer>());

        s.route("GET", "v3/scratchers/next", call -> {
            JsonObject scratcher = new JsonObject();
            scratcher.addProperty("ScratcherId", next(s, ApiRoutes.currentUser(s, call).userId));
            return scratcher;
        });
        s.route("POST", "v3/scratchers/(\\d+)/reveal", call -> {
            long user = ApiRoutes.currentUser(s, call).userId;
            int number = next(s, user);
            if (Integer.parseInt(call.match.group(1)) != number) {
                throw new GameServer.Fail(404, 404, "No such scratcher");
            }
            JsonArray list = (JsonArray) s.state.get("scratcherPrizes");
            JsonObject prize = list.get((number - 1) % list.size()).getAsJsonObject();
            String key = prize.get("CommodityKey").getAsString();
            Map<String, Integer> held = StoreRoutes.held(s, "inventory", user);
            held.put("UnknownScratcher", held.get("UnknownScratcher") - 1);
            held.put(key, (held.containsKey(key) ? held.get(key) : 0) + prize.get("Quantity").getAsInt());
            revealed(s).put(user, number);
            return prize;
        });
    }

    /** The number of the user's next scratcher; fails when the user holds none. */
    private static int next(GameServer s, long user) {
        Integer held = StoreRoutes.held(s, "inventory", user).get("UnknownScratcher");
        if (held == null || held < 1) {
            throw new GameServer.Fail(404, 404, "No scratcher");
        }
        return revealed(s).getOrDefault(user, 0) + 1;
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Integer> revealed(GameServer s) {
        return (Map<Long, Integer>) s.state.get("scratchersRevealed");
    }

    private static JsonObject prize(String key, int quantity) {
        JsonObject prize = new JsonObject();
        prize.addProperty("CommodityKey", key);
        prize.addProperty("Quantity", quantity);
        return prize;
    }
}
