package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * One turn command for the server: a type and its data.
 */
public class Command {
    public static final String END_TURN = "EndTurn";
    public static final String CONFIRM = "Confirm";

    @Expose private String type;
    @Expose private JsonObject data;

    public Command(String type, JsonObject data) {
        this.type = type;
        this.data = data;
    }
}
