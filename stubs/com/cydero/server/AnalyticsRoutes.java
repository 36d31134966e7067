/* Part of the game server stand-in: the paths of the analytics area's requests. */
package com.cydero.server;

final class AnalyticsRoutes {
    private AnalyticsRoutes() {
    }

    static void register(GameServer s) {
    }
}
