package com.renvifen.core.modules.login;

import android.os.Bundle;

import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.IdentityController;

/**
 * Google sign-in. No Google sign-in service is linked here, so a player who is not logged in goes
 * on to the e-mail step with the device's Google e-mail; a logged-in player keeps the account.
 */
public class GoogleLoginStep extends LoginStep {

    public GoogleLoginStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params) {
        if (Preferences.getInstance().isLoggedIn()) {
            onSuccess();
            return;
        }
        String email = IdentityController.getInstance().getGoogleEmailAddress();
        Bundle data = null;
        if (email != null) {
            data = new Bundle();
            data.putString(LoginFlow.EMAIL_KEY, email);
        }
        onFailure(data);
    }
}
