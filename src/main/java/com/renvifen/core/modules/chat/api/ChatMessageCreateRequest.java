package com.renvifen.core.modules.chat.api;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/**
 * Sends a chat message to the other player of a v2 game; the answer is the game with its messages.
 */
public class ChatMessageCreateRequest extends APIRequest {
    @Expose private String text;

    public ChatMessageCreateRequest(String gameId, String text) {
        super(Request.Method.POST, "v2/games/" + gameId + "/messages");
        this.text = text;
    }
}
