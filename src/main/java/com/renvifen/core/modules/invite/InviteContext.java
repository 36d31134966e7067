package com.renvifen.core.modules.invite;

/**
 * Where an invite screen was opened from.
 */
public enum InviteContext {
    MainMenu,
    DiceInviteThing
}
