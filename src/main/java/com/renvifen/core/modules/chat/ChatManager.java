/*
 * Hands out chat rooms, one per opponent and game, made on first request and kept in the singleton
 * from then on.
 */
package com.renvifen.core.modules.chat;

import com.renvifen.core.db.models.interfaces.GenericGameSummary;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat rooms, one per opponent and game, made on first use.
 */
public class ChatManager {
    private static ChatManager instance;

    private final Map<String, ChatRoom> rooms = new HashMap<String, ChatRoom>();

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public ChatRoom getRoomForOpponentAndGameId(long opponentUserId, String gameId) {
        // e.g. opponent 42 and game abc give the key 42/abc; a null game id is written as null, so
        // a null summary maps to 0/null.
        String key = opponentUserId + "/" + gameId;
        ChatRoom room = rooms.get(key);
        if (room == null) {
            room = new ChatRoom(opponentUserId);
            rooms.put(key, room);
        }
        return room;
    }

    /** A null summary gets the room of no game. */
    public ChatRoom getRoomForGameSummary(GenericGameSummary summary) {
        return summary == null ? getRoomForOpponentAndGameId(0, null)
                : getRoomForOpponentAndGameId(summary.getOpponentUserId(), summary.getGameId());
    }
}
