package com.renvifen.core.modules.login;

/**
 * Where a connect prompt was opened from.
 */
public enum ConnectContext {
    UNKNOWN,
    INVITE_FRIENDS
}
