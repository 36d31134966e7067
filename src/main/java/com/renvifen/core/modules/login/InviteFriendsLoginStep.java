/*
 * Runs the optional "invite friends" step of the login flow: when the login A/B variant asks for
 * it, it gathers phone contacts and suggested Facebook friends, shows one selectable invite
 * dialog, and ends the step through onSuccess or onFailure. Phone contacts arrive through the
 * builder's contact listener, and Facebook contacts come from the SuggestedUsersManager cache or
 * from an event-bus event. Both paths call showDialogOrProceed, which shows the dialog only after
 * both sources are done. A four-second timer fails the step if they do not finish in time.
 * Analytics gathered in analyticsData are logged when the step ends, but only if the dialog was
 * shown.
 */
package com.renvifen.core.modules.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydero.core.EventBusCallable;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.dialog.ContactDialogBuilder;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.invite.api.v3.InvitationBatchCreateRequest;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.contacts.PhoneContactFilterBuilder;
import com.renvifen.core.social.contacts.PhoneContactType;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class InviteFriendsLoginStep extends LoginStep {
    private static final String TAG = InviteFriendsLoginStep.class.getCanonicalName();
    /**
     * Time the spinner may wait for both contact sources before the step gives up through
     * onFailure.
     */
    private static final int FAILSAFE_TIMEOUT_MS = 4 * 1000;
    /**
     * Collects the analytics parameters over the dialog's life; they are sent once, from onSuccess
     * or onFailure.
     */
    private Params analyticsData = new Params();
    /**
     * Set only when the dialog is actually shown, so steps that skip or fail before that log
     * nothing.
     */
    private boolean shouldLogAnalytics = false;

    private boolean contactFetchComplete = false;
    private boolean facebookFetchComplete = false;
    private boolean isInviteDialogShowing = false;

    private Timer mFailsafeDismissTimer = new Timer();
    private ContactDialogBuilder inviteDialogBuilder;
    /**
     * Handle to the built dialog, set by the builder's on-built listener; it stays null until the
     * dialog exists, and the code checks for that before using it.
     */
    private ListBodyDialogBuilder.ListBodyDialogInterface<Contact> contactDialogInterface;

    public InviteFriendsLoginStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params) {
        // Any login variant other than the invite variant skips the step as a success, without
        // registering for events.
        if (Settings.getMutableInt(R.integer.ab_android_login_variant) != LoginVariants.NEW_LOGIN_WITH_INVITE.getValue()) {
            onSuccess();
        } else {
            // Registers before building so that a Facebook fetch started below can deliver its
            // event to this step.
            Application.getEventBus().register(this);
            buildInviteDialog(mLoginFlow.getActivity());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void buildInviteDialog(final Activity activity) {
        // A finishing or destroyed activity cannot host a dialog, so the step fails at once;
        // isDestroyed is only checked on API 17 and up, where it exists.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            Timber.e("Not doing invite, since the calling activity is a goner");
            onFailure();
            return;
        }
        mLoginFlow.showSpinner();
        // Failsafe: if showDialogOrProceed has not cancelled this timer within the timeout, the
        // step fails on the UI thread.
        mFailsafeDismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailure();
                    }
                });
            }
        }, FAILSAFE_TIMEOUT_MS);
        inviteDialogBuilder = new ContactDialogBuilder(activity, R.style.Theme_Dialog_Bare)
                .withEnumSet(EnumSet.of(ContactManager.ContactType.PHONE))
                .withText(activity.getString(R.string.invite_to_play_now_))
                .withDisabledtext(activity.getString(R.string.already_invited));
        // Every contact starts selected, so sending without touching the list invites everyone
        // shown.
        inviteDialogBuilder.withAllSelected();
        // Phone contacts are limited to domestic mobile or work-mobile numbers that are not
        // special numbers.
        inviteDialogBuilder.withPhonePredicate(new PhoneContactFilterBuilder().matchAny(PhoneContactType.MOBILE, PhoneContactType.WORK_MOBILE)
                .matchDomestic()
                .excludeSpecialNumbers()
                .build());
        // Default action; the footer button's click handler overwrites it with "Send", so a cancel
        // or timeout is logged as "Skip".
        analyticsData.put("Action", "Skip");
        inviteDialogBuilder.setHeaderView(activity.getLayoutInflater().inflate(R.layout.invite_dialog_title, null));
        inviteDialogBuilder.setBackground(R.drawable.invite_dialog_body_background);
        String send = Settings.getMutableString(R.string.invite_next);
        analyticsData.put("SendButtonText", send);
        inviteDialogBuilder.withFooterButton(send, getFooterButtonClickListener());
        // Cancelling the dialog records that no invites were sent and fails the step.
        inviteDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Application.getAnalytics().setProperty("_registrationSentInvites", false);
                onFailure();
            }
        });
        inviteDialogBuilder.setContactListener(new ContactManager.ContactListener() {
            @Override
            public void onContactsLoaded(List<? extends Contact> contacts) {
                mLoginFlow.hideSpinner();
                contactFetchComplete = true;
                // When the user has not changed the "all selected" state, calling selectAll again
                // also covers the contacts that just loaded.
                if (contactDialogInterface.areAllSelected()) {
                    contactDialogInterface.selectAll();
                }
                showDialogOrProceed();
            }
        });
        inviteDialogBuilder.registerOnBuiltListener(new ListBodyDialogBuilder.OnListBodyDialogBuiltListener<Contact>() {
            @Override
            public void onBuilt(ListBodyDialogBuilder.ListBodyDialogInterface<Contact> dialogInterface) {
                contactDialogInterface = dialogInterface;
            }
        });
        // Reuses the cached suggested Facebook users when the last request succeeded and none is
        // in flight; otherwise a fetch is started and the result arrives in one of the onEvent
        // methods.
        if (!SuggestedUsersManager.getInstance().isRequestingSuggestedUserForFacebookList() && SuggestedUsersManager.getInstance().hasLastRequestForSuggestedUserForFacebookListSucceeded()) {
            facebookFetchComplete = true;
            inviteDialogBuilder.addItems(SuggestedUsersManager.getFacebookContactsFromUsers(SuggestedUsersManager.getInstance().getCachedSuggestedFacebookUsers()));
            showDialogOrProceed();
        } else {
            SuggestedUsersManager.getInstance().fetchSuggestedFacebookUsersAndPostEvent();
        }
    }

    private ContactDialogBuilder.ContactDialogOnClickListener getFooterButtonClickListener() {
        final String appName = mLoginFlow.getActivity().getResources().getString(R.string.app_name);
        // Handles "Send": posts a batch invitation for every selected contact, then opens the
        // Facebook invite for those that carry a Facebook id. The step ends through whichever
        // outcome comes last.
        return new ContactDialogBuilder.ContactDialogOnClickListener() {
            @Override
            public void onClick(View v, ListBodyDialogBuilder.ListBodyDialogInterface<Contact> dialog) {
                List<String> inviteeFacebookIDs = new ArrayList<String>();
                analyticsData.put("Action", "Send");
                Application.getAnalytics().setProperty("_registrationSentInvites", true);
                // With nothing selected, no request is made and no counts are recorded; the step
                // still ends in onSuccess below.
                if (dialog.getSelected().size() > 0) {
                    List<Invitee> invitees = getInviteesFromContacts(dialog.getSelected());
                    APIAsyncClient.run(new InvitationBatchCreateRequest(invitees),
                            DefaultHttpResponseHandler.INSTANCE);
                    analyticsData.put("Count", invitees.size());
                    int addressBookCount = 0;
                    int facebookCount = 0;
                    for (Invitee invitee : invitees) {
                        // An invitee with a null or empty Facebook id counts as an address-book
                        // invite, and any other invitee counts as a Facebook invite.
                        if (invitee.getFacebookId() == null || invitee.getFacebookId().length() == 0) {
                            addressBookCount++;
                        } else {
                            inviteeFacebookIDs.add(invitee.getFacebookId());
                            facebookCount++;
                        }
                    }
                    analyticsData.put("CountFacebook", facebookCount);
                    analyticsData.put("CountAddress", addressBookCount);
                    // Starts at 0 and is replaced only when Facebook reports success.
                    analyticsData.put("RealCountFacebook", 0);
                }
                if (inviteeFacebookIDs.size() > 0) {
                    FacebookHelper.getInstance()
                            .invite(mLoginFlow.getActivity(),
                                    StringUtils.join(inviteeFacebookIDs, ","),
                                    mLoginFlow.getActivity().getResources().getString(R.string.invite_facebook_message, appName),
                                    new Inviting.OnInviteSuccessListener() {
                                        @Override
                                        public void onInviteSuccess(Bundle result) {
                                            int realFacebookCount = 0;
                                            for (String key : result.keySet()) {
                                                // Each recipient appears as a result key beginning
                                                // with "to["; for example, keys "to[0]", "to[1]" and
                                                // "request" give a count of 2.
                                                if (key.startsWith("to[")) {
                                                    realFacebookCount++;
                                                }
                                            }
                                            analyticsData.put("RealCountFacebook", realFacebookCount);
                                            onSuccess();
                                        }
                                    },
                                    new Inviting.OnInviteFailureListener() {
                                        @Override
                                        public void onInviteFailure() {
                                            onFailure();
                                        }
                                    });
                } else {
                    onSuccess();
                }
                // Runs right after starting the Facebook invite or calling onSuccess, without
                // waiting for Facebook's answer.
                dialog.dismiss();
            }
        };
    }

    private void showInviteDialog() {
        // The flag keeps the dialog from being shown twice, since both fetch callbacks and the
        // cached path can reach here.
        if (!isInviteDialogShowing) {
            isInviteDialogShowing = true;
            shouldLogAnalytics = true;
            final Dialog dialog = inviteDialogBuilder.show();
            TextView titleText = (TextView) dialog.findViewById(R.id.invite_dialog_title_text);
            if (titleText != null) {
                titleText.setText(mLoginFlow.getActivity().getResources().getString(R.string.invite_title, mLoginFlow.getActivity().getResources().getString(R.string.app_name)));
            }
            // The select-all and deselect-all buttons swap visibility, so exactly one of them
            // shows after each click.
            dialog.findViewById(R.id.btn_select_all).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactDialogInterface.selectAll();
                    dialog.findViewById(R.id.btn_deselect_all).setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    analyticsData.put("SelectAll", true);
                }
            });
            dialog.findViewById(R.id.btn_deselect_all).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactDialogInterface.deselectAll();
                    dialog.findViewById(R.id.btn_select_all).setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    analyticsData.put("DeselectAll", true);
                }
            });
        }
    }

    private List<Invitee> getInviteesFromContacts(List<Contact> selected) {
        List<Invitee> invitees = new ArrayList<Invitee>();
        for (Contact c : selected) {
            invitees.add(new Invitee(c));
        }
        return invitees;
    }

    private void showDialogOrProceed() {
        // A step that has already given up, at the failsafe timeout, shows no dialog later.
        if (!finished && isFacebookFetchComplete() && contactFetchComplete) {
            mFailsafeDismissTimer.cancel();
            // Both sources finished but produced no contacts, so there is nothing to invite and
            // the step fails.
            if (inviteDialogBuilder.getList().size() == 0) {
                onFailure();
            } else {
                showInviteDialog();
            }
        }
    }

    private boolean isFacebookFetchComplete() {
        // A user not signed in to Facebook has no Facebook contacts to wait for, so that source
        // counts as done.
        return FacebookHelper.getInstance().isAuthenticated() ? facebookFetchComplete : true;
    }

    @Override
    protected void onSuccess() {
        // Closes the dialog if it was built, whichever path ended the step.
        if (contactDialogInterface != null) {
            contactDialogInterface.dismiss();
        }
        if (shouldLogAnalytics) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_invite, analyticsData);
        }
        super.onSuccess();
    }

    @Override
    protected void onFailure() {
        if (contactDialogInterface != null) {
            contactDialogInterface.dismiss();
        }
        if (shouldLogAnalytics) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_invite, analyticsData);
        }
        super.onFailure();
    }

    @EventBusCallable
    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(SuggestedUsersManager.SuggestedFacebookUsersFetchedEvent event) {
        // Only one fetch result is expected, so the step stops listening once it arrives.
        Application.getEventBus().unregister(this);
        facebookFetchComplete = true;
        // Before the address book is read the dialog is not built yet, so the builder takes them.
        if (contactDialogInterface == null) {
            inviteDialogBuilder.addItems(event.getFacebookContacts());
        } else if (contactDialogInterface.areAllSelected()) {
            contactDialogInterface.addItems(event.getFacebookContacts());
            contactDialogInterface.selectAll();
        } else {
            contactDialogInterface.addItems(event.getFacebookContacts());
        }
        showDialogOrProceed();
    }

    @EventBusCallable
    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(SuggestedUsersManager.SuggestedFacebookUsersFetchFailedEvent event) {
        // A failed Facebook fetch still counts as complete, so the dialog can show with phone
        // contacts alone.
        Application.getEventBus().unregister(this);
        facebookFetchComplete = true;
        showDialogOrProceed();
    }

    @Override
    protected void teardown() {
        // Unregisters here as well, because the cached-contacts path never receives an event that
        // would unregister it.
        Application.getEventBus().unregister(this);
        super.teardown();
    }
}
