/* Part of the game server stand-in: the paths of the core helpers' requests (settings, opens). */
package com.cydero.server;

import com.google.mygson.JsonObject;

final class CoreRoutes {
    private CoreRoutes() {
    }

    /** No settings beyond the app's own; opens are acknowledged. */
    static void register(final GameServer s) {
        s.route("GET", "v3/settings", call -> new JsonObject());
        s.route("POST", "v3/opens", call -> new JsonObject());
    }
}
