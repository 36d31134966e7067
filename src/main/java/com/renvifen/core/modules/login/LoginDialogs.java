/*
 * Builds the email and password alert dialogs used during login and returns them as unshown
 * builders for the caller to show. The email prompt validates the address and hands it to
 * EmailConnectHelper. The password prompt validates the password, saves both credentials to
 * Preferences and calls UserController.login. Each outcome is reported to the caller's
 * UserController.LoginListener: success, cancel, or failure, including the forgot-password route.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.renvifen.core.R;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import timber.log.Timber;

public class LoginDialogs {
    /**
     * dialogListener is used without a null check here, so it must not be null when a valid email
     * is submitted.
     */
    public static AlertDialog.Builder getEmailPrompt(final Activity activity,
                                                     final UserController.LoginListener listener,
                                                     final DialogListener dialogListener) {
        final EditText input = new EditText(activity);
        input.setId(R.id.email_address_input);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(R.string.email);

        return new AlertDialog.Builder(activity)
                .setMessage(R.string.enter_your_email_address)
                .setView(input)
                .setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String email = input.getText().toString();
                        // An invalid address shows a toast and opens a fresh copy of the prompt,
                        // because the button click has already closed the current dialog.
                        if (UserValidator.isValidEmail(email)) {
                            dialogListener.showSpinner();
                            EmailConnectHelper.connect(activity, email,
                                    new EmailConnectHelper.OnConnectListener() {
                                        @Override
                                        public void onConnect(EmailConnectHelper.UserType result) {
                                            // Email connect gives no LoginResponse, so success is
                                            // reported with null.
                                            listener.onSuccess(null);
                                        }

                                        @Override
                                        public void onCancel() {
                                            Timber.d("submitEmail EmailConnectHelper.OnConnectListener() onCancel");
                                            listener.onCancel();
                                        }
                                    });
                        } else {
                            SafeToast.show(R.string.invalid_email, Toast.LENGTH_SHORT);
                            getEmailPrompt(activity, listener, dialogListener).show();
                        }
                    }
                })
                .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                });
    }

    /**
     * The message includes the email, which is also stored in Preferences and sent to the
     * forgot-password page.
     */
    public static AlertDialog.Builder getPasswordPrompt(final Activity activity, final String email,
                                                        final UserController.LoginListener listener,
                                                        final DialogListener dialogListener) {
        final EditText input = new EditText(activity);
        // Password input with suggestions turned off, so the keyboard does not learn or offer the
        // typed password.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setId(R.id.email_password_input);
        input.setHint(R.string.password);

        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.prompt_password_existing_email, email))
                .setView(input)
                .setPositiveButton(R.string.prompt_password_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String password = input.getText().toString();
                        if (UserValidator.isValidPassword(password)) {
                            // Unlike the email prompt, dialogListener may be null here.
                            if (null != dialogListener) dialogListener.showSpinner();
                            // Email and password are saved to Preferences before
                            // UserController.login, which is given only a listener.
                            Preferences.set("Password", password);
                            Preferences.set("Email", email);
                            // Only the onCancel path below hides this spinner.
                            SpinnerHelper.showSpinner(activity);
                            UserController.login(new UserController.LoginListener() {
                                @Override
                                public void onSuccess(LoginResponse loginData) {
                                    listener.onSuccess(loginData);
                                }

                                @Override
                                public void onCancel() {
                                    Timber.d("login onCancel");
                                    SpinnerHelper.hideSpinner();
                                    listener.onCancel();
                                }

                                @Override
                                public void onFailure(int type, String message) {
                                    listener.onFailure(type, message);
                                }
                            });
                        } else {
                            SafeToast.show(R.string.invalid_password, Toast.LENGTH_SHORT);
                            // An invalid password shows a toast and reopens a new prompt with the
                            // same arguments.
                            getPasswordPrompt(activity, email, listener, dialogListener).show();
                        }
                    }
                })
                .setNegativeButton(R.string.prompt_password_not_me, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        listener.onCancel();
                    }
                })
                .setNeutralButton(R.string.prompt_password_retrieve_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The email is URI-encoded so characters such as "+" or "&" survive in the
                        // query string.
                        String url = "https://www.gamestudio.example/forgotpassword?email=" + Uri.encode(email);
                        WebViewDialog dialog = WebViewDialog.newInstance(url);
                        dialog.setJavaScriptEnabled(true);
                        dialog.setListener(new WebViewDialog.WebViewDialogListener() {
                            @Override
                            public void onClose(WebViewDialog dialog) {
                                // Closing the forgot-password page is reported as a failure with
                                // FAILURE_FORGOT_PASSWORD, so the caller can show the retry
                                // message.
                                listener.onFailure(
                                        EmailConnectHelper.FAILURE_FORGOT_PASSWORD,
                                        activity.getString(R.string.forgot_password_retry_message)
                                );
                            }

                            @Override
                            public boolean onNavigateUrl(WebViewDialog dialog, String url) {
                                return false;
                            }
                        });
                        // The activity must be a BaseActivity, since its support fragment manager
                        // hosts the web view dialog.
                        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "forgot_password");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                });
    }

    /**
     * Lets the caller show its own progress indicator once a valid value has been submitted.
     */
    public interface DialogListener {
        void showSpinner();
    }
}
