/* Part of the game server stand-in: the paths of the api area's requests. */
package com.cydero.server;

final class ApiRoutes {
    private ApiRoutes() {
    }

    static void register(GameServer s) {
    }
}
