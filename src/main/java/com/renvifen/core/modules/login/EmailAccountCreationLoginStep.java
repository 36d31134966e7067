/*
 * Creates an account for the device's most used e-mail, showing the flow's spinner while the
 * request runs.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;

import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

/**
 * Creates an account from the device's preferred e-mail. When that e-mail already has an
 * account, it fails with the e-mail so that the e-mail step asks for the password.
 */
public class EmailAccountCreationLoginStep extends LoginStep {

    public EmailAccountCreationLoginStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params) {
        // Final so that the callback can capture it for the failure bundle.
        final String email = IdentityController.getInstance().getMostUsedEmailAddress();
        // No e-mail means there is nothing to create, so it fails at once, before any spinner is
        // shown.
        if (email == null) {
            onFailure();
            return;
        }
        mLoginFlow.showSpinner();
        UserController.createUser(email, new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Every outcome hides the spinner before reporting, so the next step starts
                // without it.
                mLoginFlow.hideSpinner();
                EmailAccountCreationLoginStep.this.onSuccess();
            }

            @Override
            public void onCancel() {
                mLoginFlow.hideSpinner();
                EmailAccountCreationLoginStep.this.onFailure();
            }

            @Override
            public void onFailure(int errorCode, String displayMessage) {
                mLoginFlow.hideSpinner();
                Bundle data = new Bundle();
                // Only error code 2002 passes the e-mail on; any other code fails with an empty
                // bundle.
                if (errorCode == 2002) {
                    data.putString(LoginFlow.EMAIL_KEY, email);
                }
                EmailAccountCreationLoginStep.this.onFailure(data);
            }
        });
    }
}
