package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.jarcore.chat.model.ChatMessage;

/**
 * A chat message in a v2 game answer.
 */
public class Message {
    @Expose private long senderId;
    @Expose private String text;

    public ChatMessage build() {
        return new ChatMessage(senderId, text);
    }
}
