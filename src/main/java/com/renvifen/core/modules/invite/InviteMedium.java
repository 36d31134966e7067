package com.renvifen.core.modules.invite;

/**
 * How an invite was sent, as logged with the invite events.
 */
public enum InviteMedium {
    SMS(0),
    FACEBOOK_REQUEST(2);

    private final int value;

    InviteMedium(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
