package com.renvifen.core.modules.login.validators;

import android.util.Patterns;

/**
 * What the server accepts as e-mail, password and user name.
 */
public final class UserValidator {
    private UserValidator() {
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        return password.length() >= 4;
    }

    /**
     * 3 to 20 characters, not all blank.
     */
    public static boolean isValidUsername(String name) {
        return name.trim().length() >= 3 && name.length() <= 20;
    }
}
