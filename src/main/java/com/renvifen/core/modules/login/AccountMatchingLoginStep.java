package com.renvifen.core.modules.login;

import android.os.Bundle;

import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.IdentityController;

/**
 * Succeeds when the device's preferred e-mail is its Google account, so that the Google step can
 * sign in with it; otherwise an account is created from the e-mail.
 */
public class AccountMatchingLoginStep extends LoginStep {
    public static Params analyticsData = new Params();

    public AccountMatchingLoginStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params) {
        IdentityController identity = IdentityController.getInstance();
        String google = identity.getGoogleEmailAddress();
        if (google != null && google.equalsIgnoreCase(identity.getMostUsedEmailAddress())) {
            onSuccess();
        } else {
            onFailure();
        }
    }
}
