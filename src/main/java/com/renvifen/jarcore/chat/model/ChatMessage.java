package com.renvifen.jarcore.chat.model;

import com.google.gson.annotations.Expose;

/** A chat message between the players of a game. */
public class ChatMessage {
    @Expose
    private final long senderId;
    @Expose
    private final String text;

    public ChatMessage(long senderId, String text) {
        this.senderId = senderId;
        this.text = text;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }
}
