/* Part of the game server stand-in: the paths of the store area's requests. */
package com.cydero.server;

final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register(GameServer s) {
    }
}
