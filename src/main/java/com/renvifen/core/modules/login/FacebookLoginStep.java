/*
 * Runs the Facebook step of a login flow. execute registers this step on the app event bus, pauses
 * Unity lifecycle calls, records whether SSO or a web dialog will be used, and starts loading
 * phone contacts. When loading completes, a pre-authorization dialog shows a grid of contact
 * avatars: accepting starts the Facebook login after a delay, while skipping or cancelling ends
 * the step as a failure. Login results are posted on the bus as success, failure or cancellation
 * events and received by this same instance's onEvent handlers, so registration in execute must
 * come before any post, and teardown undoes it. Success then goes through loginHandler, which may
 * ask for a username before reporting to the flow.
 */
package com.renvifen.core.modules.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cydero.core.EventBusCallable;
import com.cydero.viewutils.ViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.game.UnityGameFragment;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.testing.Testing;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.opens.OpensManager;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class FacebookLoginStep extends LoginStep{
    /**
     * Milliseconds the Timer in doLogin waits before calling facebookHelper.login.
     */
    public static final int FACEBOOK_LOGIN_DELAY = 500;
    /**
     * Number of grid cells in the dialog: phone contacts are capped at this count and then padded
     * up to it.
     */
    private static final int CONTACTS_GRID_SIZE = 8;

    /**
     * Static, so it is shared by every instance and keeps its entries between logins; "type" is
     * set in execute, "action" by each accept or cancel path, and "type" is read again when
     * success events are logged.
     */
    public static Params analyticsData = new Params();

    private View mDialogView;

    private Dialog mPreauthDialog;
    /**
     * Filled by contactRequestCallback, then padded in showCustomFacebookPreauthDialog; the grid
     * adapter holds this same list.
     */
    private List<Contact> phoneContacts = new ArrayList<Contact>();

    private boolean shouldLogUsernamePromptAnalytics = false;

    private Params usernamePromptAnalyticsData = new Params();

    /**
     * Static, so once any instance tears down it reads true for all of them.
     */
    private static boolean hasCompleted = false;
    private FacebookHelper facebookHelper;

    public FacebookLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
        facebookHelper = FacebookHelper.getInstance();
    }

    @Override
    public void execute(Bundle extras) {
        // Must happen before any broadcast method posts, or the onEvent handlers below would miss
        // the result; teardown unregisters.
        Application.getEventBus().register(this);
        // Paired with enableUnityLifecycleCalls in teardown, so Unity lifecycle calls stay off for
        // the whole step.
        UnityGameFragment.disableUnityLifecycleCalls();

        if (FacebookHelper.shouldSuppressSSO(Application.getContext()))
            analyticsData.put("type", "webdialog");
        else
            analyticsData.put("type", "sso");


        // Loading is asynchronous; the dialog is built only from the callback's onComplete, never
        // directly here.
        ContactManager.getPhoneContacts(Application.getContext(), contactRequestCallback);
    }

    @Testing
    @Nullable
    public View getDialogView() {
        return mDialogView;
    }

    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {

        // A contact is kept only if it is not already in the list (by equals), the list has not
        // reached CONTACTS_GRID_SIZE, and it has a picture URL; with 8 contacts already kept,
        // every later one is dropped.
        @Override
        public void onContact(PhoneContact contact) {
            // Limit the phone contact size to the contacts grid size
            if (!phoneContacts.contains(contact)
                    && (phoneContacts.size() != CONTACTS_GRID_SIZE)
                    && (contact.getPictureUrl() != null)) {
                phoneContacts.add(contact);
            }
        }

        @Override
        public void onComplete() {
            // Called once loading ends, so the dialog shows whatever contacts were gathered by
            // then.
            showCustomFacebookPreauthDialog();
        }
    };


    /**
     * For example, with 3 usable contacts the loop adds 5 default PhoneContact entries, so the
     * grid always has 8 cells.
     */
    private void showCustomFacebookPreauthDialog() {
        //Make sure we have at least *size* entries. If not, fill up with default PhoneContact entries.
        if (phoneContacts.size() < CONTACTS_GRID_SIZE) {
            int remainingSpots = CONTACTS_GRID_SIZE - phoneContacts.size();
            for (int i = 0; i < remainingSpots; i++) {
                phoneContacts.add(new PhoneContact());
            }
        }
        FacebookContactsAdapter phoneAdapter = new FacebookContactsAdapter(phoneContacts);
        AlertDialog.Builder builder;

        // On Honeycomb and later the builder is wrapped in the bare dialog theme; older versions
        // use the activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(mLoginFlow.getActivity(),R.style.Theme_Dialog_Bare));
        }
        else {
            builder = new AlertDialog.Builder(mLoginFlow.getActivity());
        }

        mDialogView = mLoginFlow.getActivity().getLayoutInflater().inflate(R.layout.facebook_preauth_dialog, null);
        GridView friendsGrid = (GridView) mDialogView.findViewById(R.id.friends_grid);
        friendsGrid.setAdapter(phoneAdapter);

        builder.setView(mDialogView);
        builder.setTitle(mLoginFlow.getActivity().getString(R.string.play_with_facebook_friends));

        // Uses the same SSO check as the skip-button branch below; the two must stay in step so
        // the user always has a way out, either the skip button or cancelling the dialog.
        if (FacebookHelper.shouldSuppressSSO(Application.getContext())) {
            builder.setCancelable(false);
        }
        else {
            builder.setCancelable(true);
        }

        // Created before the listeners are attached, because those listeners refer to
        // mPreauthDialog.
        mPreauthDialog = builder.create();

        if (FacebookHelper.shouldSuppressSSO(Application.getContext())) {
            // The dialog itself can't be cancelled here, so the skip button is the way out.
            mDialogView.findViewById(R.id.button_facebook_skip).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelPreprompt(mPreauthDialog);
                }
            });
        } else {
            // Hide the skip button; cancelling the dialog counts as skipping.
            mDialogView.findViewById(R.id.button_facebook_skip).setVisibility(View.GONE);
            mPreauthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelPreprompt(mPreauthDialog);
                }
            });
        }

        // The login button listener and the window offset are set after show; the window
        // attributes are read from the shown dialog.
        mPreauthDialog.show();

        mDialogView.findViewById(R.id.button_facebook_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is gone before the delayed login begins.
                if (mPreauthDialog != null) {
                    mPreauthDialog.dismiss();
                }
                // Accept is logged here, before the Facebook login starts.
                analyticsData.put("action","accept");
                Application.getAnalytics().log(Analytics.NEW_LOGIN_FB_login_prompt, analyticsData);

                doLogin();
            }
        });

        int screenHeight = ViewUtils.getScreenHeight(mLoginFlow.getActivity());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mPreauthDialog.getWindow().getAttributes());
        // Offsets the dialog window by a tenth of the screen height, e.g. 192 px on a 1920 px
        // screen.
        lp.y = screenHeight / 10;
        mPreauthDialog.getWindow().setAttributes(lp);
    }

    /**
     * Shared by the skip button and the cancel listener: dismisses the dialog, logs
     * "cancelpreprompt", and ends the step as a failure.
     */
    private void cancelPreprompt(Dialog d) {
        if (d != null) {
            d.dismiss();
        }
        analyticsData.put("action","cancelpreprompt");
        Application.getAnalytics().log(Analytics.NEW_LOGIN_FB_login_prompt, analyticsData);
        onFailure();
    }

    @Override
    protected void onSuccess() {
        // usernamePromptAnalyticsData is complete by now, because loginHandler calls onSuccess
        // only after the prompt's submit or cancel has added its "Action".
        if (shouldLogUsernamePromptAnalytics) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_username_prompt, usernamePromptAnalyticsData);
        }
        super.onSuccess();
    }

    @Override
    protected void onFailure() {
        super.onFailure();
    }

    @Override
    protected void teardown() {
        // Undoes what execute set up: Unity lifecycle calls resume and bus events stop reaching
        // this instance.
        hasCompleted = true;
        UnityGameFragment.enableUnityLifecycleCalls();
        Application.getEventBus().unregister(this);
        super.teardown();
    }

    /**
     * Run by onEvent(FacebookLoginSuccessfulEvent) once the server login or account creation has
     * succeeded; it records the Facebook-connected property, fetches suggested Facebook users,
     * calls OpensManager.open(true), then either prompts for a username or reports success.
     */
    protected UserController.LoginListener loginHandler = new UserController.LoginListener() {

        @Override
        public void onSuccess(LoginResponse response) {
            Application.getAnalytics().setProperty("_facebookConnected", FacebookHelper.getInstance().isAuthenticated());

            SuggestedUsersManager.getInstance().fetchSuggestedFacebookUsersAndPostEvent();
            OpensManager.open(true);

            Preferences prefs = Preferences.getInstance();
            if (prefs.isNameAutoGenerated()) {
                shouldLogUsernamePromptAnalytics = true;
                // Recorded before the prompt so it keeps the generated name; after a submit,
                // "SetUsername" holds the name the user chose.
                usernamePromptAnalyticsData.put("AssignedUsername", Preferences.getInstance().getName());

                // The name was auto-generated, so let the user pick one
                UserController.promptUsername(mLoginFlow.getActivity(), mLoginFlow.getActivity().getResources().getString(R.string.prompt_username), prefs.getName(), new UserController.UpdateUsernameListener() {
                    @Override
                    public void onSuccess() {
                        usernamePromptAnalyticsData.put("Action", "Submit");
                        usernamePromptAnalyticsData.put("SetUsername", Preferences.getInstance().getName());
                        // Submit and cancel both end as success, since the login itself has
                        // already succeeded.
                        FacebookLoginStep.this.onSuccess();
                    }

                    @Override
                    public void onCancel() {
                        usernamePromptAnalyticsData.put("Action", "Cancel");
                        FacebookLoginStep.this.onSuccess();
                    }
                });
            } else {
                FacebookLoginStep.this.onSuccess();
            }
        }

        @Override
        public void onCancel() {
            // Both cancellation and failure map to a failed step.
            FacebookLoginStep.this.onFailure();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            FacebookLoginStep.this.onFailure();
        }
    };

    /**
     * This inner class adapts a list of phone Contacts for use as an AdapterView
     */

    private static class FacebookContactsAdapter extends BaseAdapter {

        /**
         * Keeps the caller's list itself rather than a copy, so the grid shows the padded
         * phoneContacts list.
         */
        private List<Contact> mContacts = new ArrayList<Contact>();
        public FacebookContactsAdapter(List<Contact> contacts) {
            mContacts = contacts;
        }

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        @Nullable
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            Contact contact = mContacts.get(position);
            ImageView contactImageView;

            // Reuses the recycled view when given one; otherwise it makes a 60 dp square ImageView
            // sized for the grid.
            if (convertView == null) {
                contactImageView = new ImageView(Application.getContext());
                contactImageView.setLayoutParams(new AbsListView.LayoutParams(ViewUtils.pixelsFromDp(Application.getContext(), 60), ViewUtils.pixelsFromDp(Application.getContext(), 60)));
            } else {
                contactImageView = (ImageView) convertView;
            }

            // The fallback avatar cycles through DEFAULT_AVATARS by position; for example, with 4
            // defaults, position 5 gets index 1.
            Avatars.setAvatar(contactImageView, contact.getPictureUrl(), Avatars.DEFAULT_AVATARS[position % Avatars.DEFAULT_AVATARS.length]);

            return contactImageView;
        }
    }

    /**
     * Posted by broadcastFailure and received by onEvent(FacebookLoginFailureEvent), which fails
     * the step.
     */
    public static class FacebookLoginFailureEvent {
    }

    public static class FacebookLoginSuccessfulEvent {

        private LoginResponse loginResponse;
        /**
         * True only when it is posted from the account-creation path in doLogin.
         */
        private boolean isNewAccount;

        public FacebookLoginSuccessfulEvent(LoginResponse loginResponse, boolean isNewAccount) {
            this.loginResponse = loginResponse;
            this.isNewAccount = isNewAccount;
        }

        public boolean isNewAccount() {
            return isNewAccount;
        }

        public LoginResponse getLoginResponse() {
            return loginResponse;
        }
    }

    public static class FacebookLoginCancellationEvent {
    }

    @EventBusCallable
    public void onEvent(FacebookLoginSuccessfulEvent event) {
        // Sets user properties first, then logs either account creation or login, each tagged with
        // the "type" stored in execute.
        Application.getAnalytics().setProperty("_userId", String.valueOf(Preferences.getInstance().getUserId()));
        Application.getAnalytics().setProperty("_userName", Preferences.getInstance().getName());

        if (event.isNewAccount()) {
            Application.getAnalytics().log(Analytics.LOGIN_create_success, new Params().put("Method", "Facebook").put("FacebookMethod", analyticsData.getString("type")));
        } else {
            Application.getAnalytics().log(Analytics.LOGIN_login_success, new Params().put("Method", "Facebook").put("Date", new Date()).put("FacebookMethod", analyticsData.getString("type")));
        }

        // Hands the response to loginHandler, which finishes the step.
        loginHandler.onSuccess(event.getLoginResponse());
    }

    @EventBusCallable
    public void onEvent(FacebookLoginFailureEvent event) {
        onFailure();
    }

    @EventBusCallable
    public void onEvent(FacebookLoginCancellationEvent event) {
        // The cancel action is chosen from the installed Facebook app version: a non-null version
        // not starting with "1" logs "cancelsso"; a null version or one such as "1.9" logs
        // "cancelwebdialog".
        if (FacebookHelper.getFacebookAppVersion(mLoginFlow.getActivity()) != null && !FacebookHelper.getFacebookAppVersion(mLoginFlow.getActivity()).startsWith("1")) {
            analyticsData.put("action","cancelsso");
        } else {
            analyticsData.put("action", "cancelwebdialog");
        }
        Application.getAnalytics().log(Analytics.NEW_LOGIN_FB_login_prompt, analyticsData);
        onFailure();
    }

    public Dialog getPreauthDialog() {
        return mPreauthDialog;
    }

    /**
     * Called only after the user accepts in the dialog; every outcome ends as a bus event rather
     * than a direct call to the step.
     */
    protected void doLogin() {
        // Start the Facebook login after a FACEBOOK_LOGIN_DELAY ms delay.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelled on its first run, so the Timer's thread ends after this one task.
                t.cancel();
                // Runs on the Timer's background thread, not the thread that scheduled it.
                facebookHelper.login(mLoginFlow.getActivity(), new Authentication.OnAuthenticationSuccessListener() {
                    @Override
                    public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                        analyticsData.put("action", "accept");

                        // Server login after Facebook authentication; each result becomes a bus
                        // event.
                        UserController.LoginListener loginAttempt = new UserController.LoginListener() {
                            @Override
                            public void onSuccess(LoginResponse response) {
                                broadcastSuccess(response, false);
                            }

                            @Override
                            public void onCancel() {
                                broadcastFailure();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                // Error codes 4003 and 4001 lead to creating a new account
                                if (errorCode == 4003 || errorCode == 4001) {
                                    UserController.createUserWithAutogeneratedName(credentials, new UserController.LoginListener() {
                                                @Override
                                                public void onSuccess(LoginResponse response) {
                                                    broadcastSuccess(response, true);
                                                    // The credit is granted only when a new account was
                                                    // created.
                                                    InventoryManager.getInstance().facebookCredit();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    broadcastFailure();
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String errorMessage) {
                                                    broadcastFailure();
                                                }
                                            }
                                    );
                                } else {
                                    broadcastFailure();
                                }
                            }
                        };

                        // A false return means no login was started; failure is then reported at
                        // once with code -1, which matches neither account-creation code, so a
                        // failure event is posted.
                        boolean attempted = UserController.login(loginAttempt);

                        if (!attempted) {
                            loginAttempt.onFailure(-1, Application.getContext().getString(R.string.facebook_login_failed_try_again));
                        } else {
                            // Show the spinner while the login runs
                            SpinnerHelper.showSpinner(mLoginFlow.getActivity());
                        }
                    }
                }, new Authentication.OnAuthenticationFailureListener() {
                    @Override
                    public void onAuthenticationFailure(String message) {
                        broadcastFailure();
                    }
                }, new Authentication.OnAuthenticationCancelledListener() {
                    @Override
                    public void onAuthenticationCancelled() {
                        // Posts a cancellation event, which logs the cancel action and fails the
                        // step.
                        broadcastCancellation();
                    }
                });
            }
        }, FACEBOOK_LOGIN_DELAY);
    }

    /**
     * Posting the result, rather than calling the step directly, sends every outcome through the
     * onEvent handlers registered in execute.
     */
    public void broadcastSuccess(LoginResponse loginResponse, boolean isNewAccount) {

        Application.getEventBus().post(new FacebookLoginSuccessfulEvent(loginResponse, isNewAccount));
    }

    public void broadcastFailure() {
        Application.getEventBus().post(new FacebookLoginFailureEvent());
    }

    public void broadcastCancellation() {
        Application.getEventBus().post(new FacebookLoginCancellationEvent());
    }
}
