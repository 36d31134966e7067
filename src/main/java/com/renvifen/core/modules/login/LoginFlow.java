package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.push.PushController;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Runs an ordered list of decision points, tracked by index. Each step reports success or failure,
 * and that result chooses which step of the next point runs.
 */
public class LoginFlow {

    public static final String EMAIL_KEY = "email";

    private List<DecisionPoint> mDecisionPoints = new ArrayList<DecisionPoint>();
    private int currentDecisionPointIndex = 0;
    private Activity mActivity;
    /**
     * Blocks a second start while the flow is running. Only onComplete clears it.
     */
    private boolean isLoginFlowRunning = false;

    private OnCompleteListener mCompleteListener;
    public void setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    public LoginFlow(Activity activity) {
        mActivity = activity;
    }

    public void addDecisionPoint(DecisionPoint dp) {
        mDecisionPoints.add(dp);
    }

    /**
     * Entry point for login flow.  Starts at first decision point unless we have credentials.
     */
    public void start() {
        // Calls made while the flow is running are ignored until onComplete clears the flag.
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            // Stored credentials skip every decision point and complete at once.
            if (Preferences.haveCredentials()) {
                onComplete();
            } else {
                proceed();
            }
        }
    }

    /**
     * Entry point for login flow.  Starts at first decision point unless we have credentials.
     *
     * @param data Payload of data that will get passed in to the resulting step.
     */
    public void start(final Bundle data) {
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            if (Preferences.haveCredentials()) {
                onComplete();
            } else {
                proceed(data);
            }
        }
    }

    /**
     * Entry point that will force the flow to begin at the first decision point.
     */
    public void forceStart() {
        // Ignores stored credentials and always walks the decision points.
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            proceed();
        }
    }

    /**
     * Entry point that will force the flow to begin at the first decision point.
     * 
     * @param data Payload of data that will get passed in to the resulting step.
     */
    public void forceStart(final Bundle data) {
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            proceed(data);
        }
    }

    /**
     * Continue login flow, treating the current decision point as a success.
     */
    public void proceed() {
        proceedSuccess(null);
    }

    /**
     * Continue login flow, treating the current decision point as a success.
     */
    public void proceed(final Bundle data) {
        proceedSuccess(data);
    }

    /**
     * Mark the current decision point as a success and move to the next one.
     */
    public void onSuccess() {
        proceedSuccess(null);
    }

    /**
     * Mark the current decision point as a failure and move to the next one.
     */
    public void onFailure() {
        proceedFailure(null);
    }

    /**
     * Mark the current decision point as a success and move to the next one.
     * 
     * @param data Payload of data that will get passed in to the resulting step.
     */
    public void onSuccess(final Bundle data) {
        proceedSuccess(data);
    }

    /**
     * Mark the current decision point as a failure and move to the next one.
     * 
     * @param data Payload of data that will get passed in to the resulting step.
     */
    public void onFailure(final Bundle data) {
        proceedFailure(data);
    }

    /**
     * Mark the current decision point as a success by either executing it's success step or
     * skipping it and moving to the next one.
     */
    private void proceedSuccess(final Bundle data) {
        // Past the last point the flow completes. An empty list therefore completes on the first
        // proceed.
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            if (mDecisionPoints.get(currentDecisionPointIndex).hasSuccessStep()) {
                DecisionPoint dp = mDecisionPoints.get(currentDecisionPointIndex);
                // The index moves before the step runs. A step that calls onSuccess or onFailure
                // right away then resumes at the next point instead of repeating this one.
                currentDecisionPointIndex++;
                dp.executeSuccess(data);
            } else {
                currentDecisionPointIndex++;
                proceedSuccess(data);
            }
        } else {
            onComplete();
        }
    }

    /**
     * Mark the current decision point as a failure by either executing its failure step or
     * skipping it and moving to the next one.
     */
    private void proceedFailure(final Bundle data) {
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            if (mDecisionPoints.get(currentDecisionPointIndex).hasFailureStep()) {
                DecisionPoint dp = mDecisionPoints.get(currentDecisionPointIndex);
                currentDecisionPointIndex++;
                dp.executeFailure(data);
            } else {
                // A point with no failure step continues on the success path. The next point's
                // success step runs, not its failure step.
                currentDecisionPointIndex++;
                proceedSuccess(data);
            }
        } else {
            onComplete();
        }
    }

    /**
     * Generates the main login flow.
     */
    public static LoginFlow constructDefaultLoginFlow(Activity activity, @Nullable OnCompleteListener completeListener) {
        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(completeListener);
        AutologinLoginStep autologinLoginStep = new AutologinLoginStep(flow);
        FacebookLoginStep facebookLoginStep = new FacebookLoginStep(flow);
        AccountMatchingLoginStep accountMatchingLoginStep = new AccountMatchingLoginStep(flow);
        GoogleLoginStep googleLoginStep = new GoogleLoginStep(flow);
        EmailAccountCreationLoginStep emailAccountCreationLoginStep = new EmailAccountCreationLoginStep(flow);
        EmailLoginStep emailLoginStep = new EmailLoginStep(flow);
        GuestLoginStep guestLoginStep = new GuestLoginStep(flow);
        InviteFriendsLoginStep inviteFriendsLoginStep = new InviteFriendsLoginStep(flow);

        // Walk-through: if autologin succeeds, points 1 and 2 have no success step and are
        // skipped, so Google runs next. If autologin fails, the Facebook step runs.
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(autologinLoginStep).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(facebookLoginStep).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(accountMatchingLoginStep).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(googleLoginStep).withFailureStep(emailAccountCreationLoginStep).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(emailLoginStep).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(guestLoginStep).build());
        // The same step on both sides means the last point always runs invite-friends before
        // completion.
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(inviteFriendsLoginStep).withFailureStep(inviteFriendsLoginStep).build());
        return flow;
    }

    /**
     * Generates a login flow consisting only of the Facebook login step.
     */
    public static LoginFlow constructFacebookLoginFlow(Activity activity, @Nullable OnCompleteListener completeListener) {
        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(completeListener);
        FacebookLoginStep facebookLoginStep = new FacebookLoginStep(flow);
        // The Facebook step is the success step, so start or forceStart runs it directly.
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(facebookLoginStep).build());
        return flow;
    }

    /**
     * Show the spinner.
     */
    public void showSpinner() {
        SpinnerHelper.showSpinner(mActivity);
    }

    /**
     * Hide the spinner.
     */
    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    /**
     * We've completed the flow.  Perform the Listener call, or the default navigation to the home
     * screen if there is no listener.
     */
    private void onComplete() {
        hideSpinner();
        Preferences preferences = Preferences.getInstance();
        // The event carries whatever tokens Preferences holds at this moment.
        Application.getEventBus().post(new LoginService.LoginCompleteEvent(preferences.getSessionToken(), preferences.getUserId(), preferences.getAccessToken()));
        // Cleared before the listener runs, so the listener can start this flow again.
        isLoginFlowRunning = false;
        currentDecisionPointIndex = 0;
        if (mCompleteListener != null) {
            mCompleteListener.onComplete();
        } else {
            navigateToHome();
        }
    }

    /**
     * This is the default behavior if a caller does not supply an OnCompleteListener.
     */
    private void navigateToHome() {
        PushController.start();
        final Runnable goHome = new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(new Intents.Builder("home.VIEW").toIntent());
            }
        };

        // For DICE, an unfinished tutorial on anything but a large tablet opens the tutorial and
        // finishes this activity. Otherwise the player goes home. Other games hand goHome to
        // FlowManager for this injection point instead of running it here.
        if (Config.GAME == Enums.Games.DICE) {
            if (!Preferences.getInstance().isFinishedTutorial() && !Config.isLargeTablet()) {
                mActivity.startActivity(new Intents.Builder("tutorial.VIEW").toIntent());
                mActivity.finish();
            } else {
                goHome.run();
            }
        } else {
            FlowManager.execute(Flow.InjectionPoint.BaseLoginFragmentNavigateToHome
                , goHome
                ,mActivity);
        }
    }

    /**
     * Call this method to abort the flow with a particular error.  Dismissing the dialog restarts
     * the flow.
     * 
     * @param message User-facing error to display in a dialog.
     */
    public void onAbort(final String message) {
        // The running flag is not cleared here. Pressing OK restarts from the first point.
        hideSpinner();
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restart();
            }
        });
        builder.show();
    }

    /**
     * A client can implement this method as a results listener to be notified of completion.
     */
    public static interface OnCompleteListener {
        public void onComplete();
    }

    /**
     * Resets to the first point without checking stored credentials. The running flag is left as
     * it is.
     */
    private void restart() {
        currentDecisionPointIndex = 0;
        proceed();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Static, so one value is shared by every LoginFlow instance.
     */
    public static boolean analyticsHasLoggedRegistrationMatch = false;
    public boolean isLoginFlowRunning() {
        return isLoginFlowRunning;
    }
}
