/* Part of the game server stand-in: the paths of the ad area's requests. */
package com.cydero.server;

final class AdRoutes {
    private AdRoutes() {
    }

    static void register(GameServer s) {
    }
}
