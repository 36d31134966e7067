/*
 * Tries a login with stored credentials and reports success or failure to its LoginStep base.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;

import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

/**
 * Logs in silently with the stored credentials; fails when there are none.
 */
public class AutologinLoginStep extends LoginStep {

    public AutologinLoginStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params) {
        boolean attempted = UserController.login(new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Qualified with the outer class because the listener's own onSuccess and
                // onFailure hide the step's methods.
                AutologinLoginStep.this.onSuccess();
            }

            @Override
            public void onCancel() {
                // A cancelled login counts as a failure, the same as an error.
                AutologinLoginStep.this.onFailure();
            }

            @Override
            public void onFailure(int errorCode, String displayMessage) {
                AutologinLoginStep.this.onFailure();
            }
        });
        // A false result means no attempt was made, so the step fails here instead.
        if (!attempted) {
            onFailure();
        }
    }
}
