/*
 * Runs an email sign-in, starting either from an email prompt or from a given email. With a given
 * email, a logged-in user's account is updated with it, and anyone else gets a new account
 * created. Error 2002 from either call leads to a password prompt, which reopens on codes 4001,
 * 401 or FAILURE_FORGOT_PASSWORD. Both the account-creation and password successes go through
 * promptUsernameOrFinish, which may ask for a username before reporting NEW_USER or EXISTING_USER.
 * The constructors start the flow themselves, and the callbacks share the activity, listener and
 * email fields.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

/**
 * Workhorse for the Email Connect
 */
public class EmailConnectHelper {

    /**
     * Tells the listener whether an account was just created or an existing one was signed in or
     * updated.
     */
    public enum UserType {
        NEW_USER,
        EXISTING_USER
    }

    private Activity activity;
    private OnConnectListener listener;
    private Preferences prefs;
    private String email;
    /**
     * promptPassword treats this code like 4001 and 401: it toasts the message and reopens the
     * prompt.
     */
    public static final int FAILURE_FORGOT_PASSWORD = 9090;

    /**
     * Entry-point for the email-prompted flow
     * @param activity  Activity context
     * @param listener  Connect response listener
     */
    public static void connect(Activity activity, OnConnectListener listener) {
        // The constructor starts the whole flow, so the new instance is not stored.
        new EmailConnectHelper(activity, listener);
    }

    /**
     * Entry-point for email connect through other flows
     * @param activity  Activity context
     * @param email     User-input email address
     * @param listener  Connect response listener
     */
    public static void connect(Activity activity, String email, OnConnectListener listener) {
        new EmailConnectHelper(activity, email, listener);
    }

    /**
     * Public constructor that starts without an email prompt
     * @param activity  Activity context
     * @param email     User-input email address
     * @param listener  Connect response listener
     */
    public EmailConnectHelper(Activity activity, String email, OnConnectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.email = email;
        prefs = Preferences.getInstance();
        // The spinner is shown here, and the callbacks below hide it before dialogs or results.
        SpinnerHelper.showSpinner(activity);

        // A logged-in user has the email attached to their account, with the result going to
        // userUpdateListener. Anyone else gets an account created with this email.
        if (prefs.isLoggedIn()) {
            UserUpdateRequest userUpdateRequest = new UserUpdateRequest(prefs.getUserId());
            userUpdateRequest.setEmail(email);
            UserController.updateUser(userUpdateRequest, userUpdateListener);
        } else {
            createAccount();
        }
    }

    /**
     * Public constructor expecting to display UI
     * @param activity  Activity context
     * @param listener  Connect response listener
     */
    public EmailConnectHelper(Activity activity, OnConnectListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = Preferences.getInstance();
        SpinnerHelper.showSpinner(activity);

        // Start with prompting for an email address
        promptEmail();
    }

    private void createAccount() {
        // On success the user continues to the username step as NEW_USER. Error 2002 sets
        // UserController.userFound and asks for the password for this email; any other failure
        // cancels.
        UserController.createUser(email, new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                SpinnerHelper.hideSpinner();
                promptUsernameOrFinish(UserType.NEW_USER);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }

            @Override
            public void onFailure(int errorCode, String displayMessage) {
                if (errorCode == 2002) {
                    // User already exists, tracking down password
                    UserController.userFound = true;
                    promptPassword();
                } else {
                    // Any other failure cancels
                    listener.onCancel();
                    SpinnerHelper.hideSpinner();
                }
            }
        });
    }

    /**
     * Prompts for an email address
     */
    private void promptEmail() {
        // On this path the dialog's listener handles the whole sign-in. A success reports NEW_USER
        // directly, with no username step, and the DialogListener shows the spinner again once the
        // dialog starts work.
        AlertDialog.Builder dialog = LoginDialogs.getEmailPrompt(activity, new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                listener.onConnect(UserType.NEW_USER);
                SpinnerHelper.hideSpinner();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }

            @Override
            public void onFailure(int errorCode, String displayMessage) {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }
        }, new LoginDialogs.DialogListener() {
            @Override
            public void showSpinner() {
                SpinnerHelper.showSpinner(activity);
            }
        });
        dialog.show();
    }

    /**
     * Prompts for any password matching the given email address
     */
    private void promptPassword() {
        // Success moves to the username step as EXISTING_USER. Codes 4001, 401 and
        // FAILURE_FORGOT_PASSWORD show the message and reopen the prompt, so the user can retry
        // until a success or another error.
        final AlertDialog.Builder dialog = LoginDialogs.getPasswordPrompt(activity, email, new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                SpinnerHelper.hideSpinner();
                promptUsernameOrFinish(UserType.EXISTING_USER);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailure(int errorCode, String displayMessage) {
                SpinnerHelper.hideSpinner();
                if (errorCode == 4001 || errorCode == 401 || errorCode == FAILURE_FORGOT_PASSWORD) {
                    SafeToast.show(displayMessage, Toast.LENGTH_SHORT);
                    promptPassword();
                } else {
                    listener.onCancel();
                }
            }
        }, new LoginDialogs.DialogListener() {
            @Override
            public void showSpinner() {
                SpinnerHelper.showSpinner(activity);
            }
        });
        // Showing the dialog through runOnUiThread lets this work whichever thread the callback
        // that reached promptPassword runs on. The spinner is hidden first so it does not sit over
        // the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpinnerHelper.hideSpinner();
                dialog.show();
            }
        });
    }

    private void promptUsernameOrFinish(final UserType userType) {
        prefs = Preferences.getInstance();
        if (prefs.isNameAutoGenerated()) {
            UserController.promptUsername(activity, Application.getContext().getString(R.string.prompt_username), prefs.getName(), new UserController.UpdateUsernameListener() {
                @Override
                public void onSuccess() {
                    SpinnerHelper.hideSpinner();
                    listener.onConnect(userType);
                }

                @Override
                public void onCancel() {
                    SpinnerHelper.hideSpinner();
                    listener.onConnect(userType);
                }
            });
        } else {
            SpinnerHelper.hideSpinner();
            listener.onConnect(userType);
        }
    }

    /**
     * Handles the update result for a logged-in user. Success goes to the username step as
     * EXISTING_USER, and 2002 goes to promptPassword, which hides the spinner on the UI thread.
     * Any other code cancels.
     */
    private final UserController.UpdateListener userUpdateListener = new UserController.UpdateListener() {
        @Override
        public void onSuccess() {
            SpinnerHelper.hideSpinner();
            promptUsernameOrFinish(UserType.EXISTING_USER);
        }

        @Override
        public void onError(int errorCode, String message) {
            // 2002 prompts for a password. Any other code cancels.
            if (errorCode == 2002) {
                // User already exists - prompt for password
                promptPassword();
            } else {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }
        }
    };

    /**
     * Receives the outcome of the flow; onConnect also carries whether the account is new.
     */
    public interface OnConnectListener {
        public void onConnect(UserType userType);

        public void onCancel();
    }
}
