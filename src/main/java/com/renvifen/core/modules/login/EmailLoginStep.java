/*
 * Signs in with an email passed in the settings bundle under "email", handing the work to
 * EmailConnectHelper. When the helper connects, the step sets the user id and name as analytics
 * properties, logs a login-success event and finishes. A cancel or a missing email fails the step
 * instead. onSuccess and onFailure both log analyticsData when an email was supplied, set
 * hasCompleted and then defer to LoginStep.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.IdentityController;

import java.util.Date;

public class EmailLoginStep extends LoginStep {
    /**
     * True only once execute has received an email, so an immediate failure for a missing email
     * logs nothing.
     */
    private boolean shouldLogAnalytics = false;
    private Params analyticsData = new Params();
    /**
     * Set on both success and failure, so hasCompleted() tells whether the step has finished, not
     * whether it succeeded.
     */
    private boolean hasCompleted = false;

    public EmailLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle mSettings) {
        // A null bundle, or one without the "email" key, fails the step at once.
        if (mSettings != null && mSettings.containsKey("email")) {
            shouldLogAnalytics = true;
            startEmailLogin(mSettings.getString("email"));
        } else {
            this.onFailure();
        }
    }

    private void startEmailLogin(String initialEmail) {
        this.mLoginFlow.showSpinner();
        analyticsData.put("Email", initialEmail);

        // The static flag on LoginFlow keeps the registration-match event to at most one log for
        // each value of that flag. The event reuses AccountMatchingLoginStep's shared params,
        // adding the next step and IdentityController's most-used email.
        if (!LoginFlow.analyticsHasLoggedRegistrationMatch) {
            Application.getAnalytics().log(
                    Analytics.NEW_LOGIN_registration_email_match,
                    AccountMatchingLoginStep.analyticsData
                            .put("NextStep", "scopelylogin")
                            .put("PreferredEmail",
                                    IdentityController.getInstance()
                                            .getMostUsedEmailAddress()));
            LoginFlow.analyticsHasLoggedRegistrationMatch = true;
        }

        // Uses the flow's activity for the helper's dialogs. Passing the email selects the helper
        // path that skips the email prompt.
        EmailConnectHelper.connect(mLoginFlow.getActivity(), initialEmail,
                new EmailConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect(EmailConnectHelper.UserType userType) {

                        // Hides the flow's spinner; the helper manages its own spinner separately.
                        mLoginFlow.hideSpinner();

                        // Analytics - set the unique user ID and track
                        Application
                                .getAnalytics()
                                .setProperty("_userId",
                                        String.valueOf(Preferences.getInstance().getUserId()));
                        Application.getAnalytics().setProperty(
                                "_userName",
                                Preferences.getInstance().getName());

                        // Adds the username and user id to analyticsData so the event logged in
                        // onSuccess includes them.
                        analyticsData.put("Username", Preferences.getInstance().getName());
                        analyticsData.put("UserID", Preferences.getInstance().getUserId());
                        Application
                                .getAnalytics()
                                .log(Analytics.LOGIN_login_success,
                                        new Params()
                                                .put("Method",
                                                        "Username")
                                                .put("Date", new Date())
                                                .put("EmailMethod",
                                                        analyticsData
                                                                .getString("scopelylogin")));

                        onSuccess();
                    }

                    @Override
                    public void onCancel() {
                        mLoginFlow.hideSpinner();
                        // A cancelled connect is reported as a failure of this step.
                        onFailure();
                    }
                });
    }

    @Override
    protected void onSuccess() {
        if (shouldLogAnalytics) {
            Application.getAnalytics().log(
                    Analytics.NEW_LOGIN_cydero_existing_email_login,
                    analyticsData);
        }
        hasCompleted = true;
        super.onSuccess();
    }

    @Override
    protected void onFailure() {
        if (shouldLogAnalytics) {
            Application.getAnalytics().log(
                    Analytics.NEW_LOGIN_cydero_existing_email_login,
                    analyticsData);
        }
        hasCompleted = true;
        super.onFailure();
    }

    public boolean hasCompleted() {
        return hasCompleted;
    }
}
