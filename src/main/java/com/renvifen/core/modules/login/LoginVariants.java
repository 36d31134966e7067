package com.renvifen.core.modules.login;

/**
 * Login flow variants of the login A/B test (setting ab_android_login_variant).
 */
public enum LoginVariants {
    NEW_LOGIN_WITH_INVITE(1);

    private final int value;

    LoginVariants(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
