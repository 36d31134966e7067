package com.renvifen.core.modules.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvifen.core.Application;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of one game with one opponent. Messages that arrive stay unread until the chat is read.
 */
public class ChatRoom {
    private final long opponentUserId;
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private int unreadCount;

    ChatRoom(long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<ChatMessage> getUnreadBridgeMessages() {
        return new ArrayList<ChatMessage>(messages.subList(messages.size() - unreadCount, messages.size()));
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void onMessagesLoaded(ArrayList<ChatMessage> loaded) {
        unreadCount = Math.min(loaded.size(), unreadCount + Math.max(0, loaded.size() - messages.size()));
        messages = loaded;
    }

    /** Marks every message read and tells the listeners (the game, the menus). */
    void markRead() {
        unreadCount = 0;
        Intent intent = new Intent("com.renvifen.core.chat.CHAT_CHANGE_EVENT")
                .putExtra("com.renvifen.core.chat.extra.senderid", opponentUserId)
                .putExtra("com.renvifen.core.chat.action", "com.renvifen.core.chat.action.messagesread");
        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcast(intent);
    }
}
