/* Part of the game server stand-in: the paths of the social area's requests. */
package com.cydero.server;

final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(GameServer s) {
    }
}
