/* Part of the game server stand-in: the paths of the core helpers' requests (settings, opens). */
package com.cydero.server;

import com.google.mygson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class CoreRoutes {
    private CoreRoutes() {
    }

    /**
     * state "settings": Map of setting name to value, answered by GET v3/settings;
     * state "opens": the bodies of the POST v3/opens calls.
     */
    @SuppressWarnings("unchecked")
    static void register(final GameServer s) {
        s.state.put("settings", new LinkedHashMap<String, String>());
        s.state.put("opens", new ArrayList<JsonObject>());
        s.route("GET", "v3/settings", call -> s.state.get("settings"));
        s.route("POST", "v3/opens", call -> {
            ((List<JsonObject>) s.state.get("opens")).add(call.body);
            return new JsonObject();
        });
    }
}
