/*
 * Maps each notification type to a lowercase wire name; fromName returns the matching constant, or
 * Unknown for any name with no match, including null, and toString gives the wire name back.
 */
package com.renvifen.core.modules.notification.model;

public enum LocalNotificationType {
    Unknown("unknown"),
    CurrencyRecharge("currency_recharge"),
    SinglePlayerNudge("single_player_nudge"),
    SinglePlayerReengage("single_player_reengage");

    private String name;

    private LocalNotificationType(String name) {
        this.name = name;
    }

    public static LocalNotificationType fromName(String name) {
        for (LocalNotificationType value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return Unknown;
    }

    @Override
    public String toString() {
        return name;
    }
}
