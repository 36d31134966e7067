/*
 * Part of the game server stand-in: the paths of the core helpers' requests (settings, opens).
 * State "settings": the server settings (name to value), which a caller of the stand-in sets.
 */
package com.cydero.server;

import com.google.gson.JsonObject;

public final class CoreRoutes {
    private CoreRoutes() {
    }

    public static JsonObject settings(GameServer s) {
        return (JsonObject) s.state.get("settings");
    }

    /** The stored settings; opens are acknowledged. */
    static void register(final GameServer s) {
        s.state.put("settings", new JsonObject());
        s.route("GET", "v3/settings", call -> settings(s));
        s.route("POST", "v3/opens", call -> new JsonObject());
    }
}
