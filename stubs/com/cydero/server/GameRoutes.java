/* Part of the game server stand-in: the paths of the game area's requests. */
package com.cydero.server;

final class GameRoutes {
    private GameRoutes() {
    }

    static void register(GameServer s) {
    }
}
