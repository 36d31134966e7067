/* Part of the game server stand-in: the paths of the home area's requests. */
package com.cydero.server;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(GameServer s) {
    }
}
