package com.renvifen.core.modules.game.api.v3;

/**
 * One round-state value, kept as its raw JSON text.
 */
public class GenericRoundState {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
