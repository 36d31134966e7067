/*
 * Shows one tab of the invite screen: a searchable, letter-grouped list of either Facebook friends
 * or phone contacts, and sends invitations to the checked entries. The loaders fill the shared
 * contacts list, which the GroupableAdapter built in onCreateView displays, filters and groups.
 * The send menu action branches on inviteType. The Facebook path sends the selected UIDs to the
 * server and posts the returned message. The SMS path creates an invitation, lets the user edit
 * the text, dispatches the SMS and then claims a currency reward. onCreateView must run before the
 * loaders, because they notify baseAdapter.
 */
package com.renvifen.core.modules.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.GroupableAdapter;
import com.cydero.viewutils.interfaces.FilterFunction;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.ProgressHeader;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.invite.api.v2.FriendListResponse;
import com.renvifen.core.modules.invite.api.v3.FacebookRequest;
import com.renvifen.core.modules.invite.api.v3.Incentive;
import com.renvifen.core.modules.invite.api.v3.IncentiveManager;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;
import com.renvifen.core.modules.invite.widgets.ContactView;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.contacts.PhoneContactFilterBuilder;
import com.renvifen.core.social.contacts.PhoneContactType;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.widgets.LimitedTextComposeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InviteTabFragment extends BaseFragment {
    private ModelDrivenListView<Contact> contactListView;
    /**
     * Backing list owned by baseAdapter. It is mutated in place (cleared, appended) and never
     * replaced, so the adapter keeps seeing the same list.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    private GroupableAdapter<Contact, View, String, View> baseAdapter;
    /**
     * Set by sendForFacebook and read later by facebookResponseHandler when the server replies, so
     * it must not be cleared between the request and the reply.
     */
    private ArrayList<String> facebookUids = new ArrayList<String>();
    /**
     * Snapshot of the SMS selection taken in sendForSMS. The compose dialog reads it later for
     * dispatch, analytics and the reward count.
     */
    private List<Contact> invitees = new ArrayList<Contact>();
    private View facebookButton;
    /**
     * Chooses which contact source onViewCreated loads and which send path send() takes.
     */
    private IncentivizedMultiInviteFragment.InviteType inviteType = IncentivizedMultiInviteFragment.InviteType.FACEBOOK;
    private boolean showBuddies = true;

    /**
     * Values passed here live only in fields and are not saved to arguments.
     */
    public InviteTabFragment(IncentivizedMultiInviteFragment.InviteType inviteType, boolean showBuddies) {
        this.inviteType = inviteType;
        this.showBuddies = showBuddies;
    }

    /**
     * Android re-creates fragments through the no-argument constructor, which gives a Facebook tab
     * with buddies shown.
     */
    public InviteTabFragment() {
        this.inviteType = IncentivizedMultiInviteFragment.InviteType.FACEBOOK;
        this.showBuddies = true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu, so the search box and
        // send action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    /** The invite screen that holds this tab was opened asking for no reward. */
    private boolean incentivesDisabled() {
        return launchIntent != null && launchIntent.getBooleanExtra("disableIncentives", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets and the adapter are created here, before onViewCreated starts any loader that
        // calls notifyDataSetChanged on baseAdapter.
        View root = inflater.inflate(R.layout.invite_tab_fragment, container, false);
        contactListView = (ModelDrivenListView<Contact>)root.findViewById(R.id.contactList);

        baseAdapter = new GroupableAdapter<Contact, View, String, View>(
                getActivity(),
                contacts,
                new ContactView.ContactViewProvider(gimmeString(R.string.invite_to_play_now_)),
                groupComparator,
                groupProvider);

        // Filtering goes through filterFunction, so checked rows stay visible whatever the search
        // text.
        baseAdapter.setFilterFunction(filterFunction);

        contactListView.setModelDrivenAdapter(baseAdapter);
        contactListView.setFastScrollEnabled(true);
        facebookButton = root.findViewById(R.id.connectToFacebook);
        facebookButton.setOnClickListener(facebookConnectOnClickListener);

        // Only SMS tabs get a reward header, a selection cap and the recent-invite lock. Facebook
        // tabs get none of these.
        if (inviteType == IncentivizedMultiInviteFragment.InviteType.SMS) {
            final Incentive incentive = incentivesDisabled() ? null : IncentiveManager.getInstance().getSMSIncentive();
            // The header is shown only when the cap covers at least one full reward step. For
            // example, a maximum of 10 with a denominator of 5 shows it, while a maximum of 3 with
            // a denominator of 5 leaves the list uncapped and hides the header.
            if (incentive != null && incentive.getMaximumInvitesAllowed() >= incentive.getIncentiveDenominator())
            {
                ProgressHeader<Contact> header = (ProgressHeader<Contact>) root.findViewById(R.id.progressHeader);
                header.setVisibility(View.VISIBLE);
                header.initialize(incentive);

                // The header is registered with the list view so it can follow the checked count
                // as the user ticks contacts.
                contactListView.registerUpdateable(header);
                contactListView.setMaximumCheckable(incentive.getMaximumInvitesAllowed());

                // Phone contacts sent an SMS invite in the past week are shown but cannot be
                // checked. Other contact kinds are always enabled.
                baseAdapter.setEnabledPredicate(new Predicate<Contact>() {
                    // Computed once, when the predicate is built in onCreateView, so the one-week
                    // window does not move while the view lives.
                    private Date oneWeekAgo = new Date(new Date().getTime() - Duration.WEEK.getDurationInMs());
                    @Override
                    public boolean apply(Contact contact) {
                        if (contact instanceof PhoneContact) {
                            Date mostRecentInvite = SmsInviteHistory.getInviteHistory().mostRecentInvite(contact);
                            if (mostRecentInvite != null && mostRecentInvite.after(oneWeekAgo)) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
            }
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any type other than FACEBOOK loads phone contacts, which stream into
        // contactRequestCallback.
        if (inviteType == IncentivizedMultiInviteFragment.InviteType.FACEBOOK) {
            loadFacebookFriends();
        } else {
            ContactManager.getPhoneContacts(getActivity(), contactRequestCallback);
        }
    }

    private void loadFacebookFriends() {
        // A null activity means the fragment is detached. In that case nothing is shown or loaded.
        Activity activity = getActivity();
        if (activity != null) {
            // Visibility changes must run on the UI thread. Posting there lets the Facebook
            // connect callback call this method from whatever thread it uses.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a Facebook session the list replaces the connect button and friends are
                    // fetched. Without one, only the connect button is shown.
                    if (FacebookHelper.getInstance().isAuthenticated()) {
                        contactListView.setVisibility(View.VISIBLE);
                        facebookButton.setVisibility(View.GONE);
                        ContactManager.getInstance().fetchFacebookContacts(friendListContactListener, friendListResponseHandler);
                    } else {
                        contactListView.setVisibility(View.GONE);
                        facebookButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Receives the fetched Facebook friends. A null list just stops the spinner and keeps whatever
     * contacts are already shown.
     */
    private final ContactManager.ContactListener friendListContactListener = new ContactManager.ContactListener() {
        @Override
        public void onContactsLoaded(List<? extends Contact> receivedContacts) {
            if (receivedContacts == null) {
                hideSpinner();
            } else {
                // Replaces the content rather than appending, so reloading after a connect does
                // not duplicate friends.
                contacts.clear();
                contacts.addAll(receivedContacts);
                baseAdapter.notifyDataSetChanged();
                hideSpinner();
            }
        }
    };

    private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler = new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {}) {
        @Override
        public void onSuccess(int httpCode, APIResponse<FriendListResponse> content) {
        }

        @Override
        public void onFailure(APIResponse<FriendListResponse> error) {
            hideSpinner();
            // Only server error code 2005 hides the list and shows the load-problem toast. Other
            // failures just stop the spinner.
            if(error.getError() != null && error.getError().getCode() == 2005){
                contactListView.setVisibility(View.GONE);
                SafeToast.show(R.string.invite_fb_load_problem, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            hideSpinner();
        }
    };


        @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invite_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) item.getActionView();

        // The search box filters by name, so its hint is the name string.
        searchView.setQueryHint(getActivity().getString(R.string.name));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // already happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every change in the text re-runs filterFunction over the whole list.
                baseAdapter.getFilter().filter(s);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // After sending, the item is still passed to the superclass, because the switch falls out
        // to the super call.
        case R.id.action_send:
            send();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {
        // 1209600000 ms is 14 × 24 × 3600 × 1000, so contacts invited in the last 14 days are
        // filtered out when loaded.
        public Date twoWeeksAgo = new Date(new Date().getTime() - 1209600000L);
        // Built once per callback instance. Only mobile or work-mobile, domestic, non-special
        // numbers that were not invited recently pass.
        final Predicate<PhoneContact> predicate = new PhoneContactFilterBuilder()
        .excludeInvitedAfter(twoWeeksAgo)
        .matchAny(PhoneContactType.MOBILE, PhoneContactType.WORK_MOBILE)
        .matchDomestic()
        .excludeSpecialNumbers()
        .build();

        @Override
        public void onContact(PhoneContact contact) {
            // Contacts already in the list are skipped. This relies on PhoneContact equality, so
            // the same contact delivered twice is added once.
            if (!contacts.contains(contact)) {
                if (predicate.apply(contact)) {
                    contacts.add(contact);
                }

                // Refreshes in batches to avoid one redraw per contact. For example, at sizes 5
                // and 10 the adapter is notified. A rejected contact arriving while the size is
                // already a multiple of 5 triggers another refresh. onComplete covers any
                // remainder.
                if (contacts.size() % 5 == 0) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onComplete() {
            // Final refresh, so the last partial batch (for example, 3 contacts after 10) becomes
            // visible.
            baseAdapter.notifyDataSetChanged();
        }
    };


    private void send() {
        // Types other than FACEBOOK and SMS send nothing.
        if (inviteType == IncentivizedMultiInviteFragment.InviteType.FACEBOOK) {
            sendForFacebook();
        } else if (inviteType == IncentivizedMultiInviteFragment.InviteType.SMS) {
            sendForSMS();
        }
    }

    private void sendForFacebook() {
        // Cleared first so a second send does not carry over UIDs from the previous one.
        facebookUids.clear();
        for (Contact contact : contactListView.getSelected()) {
            // The cast assumes this tab holds only Facebook contacts, which holds when inviteType
            // is FACEBOOK.
            FacebookContact fc = (FacebookContact) contact;
            facebookUids.add(String.valueOf(fc.getFacebookUid()));
        }

        FacebookRequest request = new FacebookRequest(facebookUids);
        APIAsyncClient.run(request.toAPIRequest(), facebookResponseHandler);
    }

    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> facebookResponseHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(
            new TypeToken<APIResponse<InvitationCreateResponse>>() {}) {
        @Override
        public void onSuccess(int httpCode, APIResponse<InvitationCreateResponse> content) {
            // Posting needs both a non-empty UID list and a server message. Otherwise the reply is
            // dropped without any toast.
            if (facebookUids.size() > 0 && content != null) {
                InvitationCreateResponse response = content.getData();
                if (response != null) {
                    try {
                        // Posts the server-provided message to the selected friends. On phones the
                        // screen closes after either outcome, while large tablets keep it open.
                        FacebookHelper.getInstance().post(
                                getCheckedActivity(),
                                response.getMessage(),
                                facebookUids,
                                new Posting.OnPostSuccessListener() {
                                    @Override
                                    public void onPostSuccess() {
                                        Preferences.getInstance();
                                        Application.getAnalytics().log(Analytics.FB_invite_sent,
                                                new Params().put("count", facebookUids.size())
                                                        .put("medium", InviteMedium.FACEBOOK_REQUEST.toInteger())
                                                        .put("incentivised", true));
                                        SafeToast.show(R.string.invitation_sent, Toast.LENGTH_SHORT);
                                        // Large tablets keep the invite screen open, for example
                                        // when it sits beside other panes.
                                        if (!Config.isLargeTablet()) {
                                            try {
                                                getCheckedActivity().finish();
                                            } catch (FragmentException e) {}

                                        }
                                    }
                                },
                                new Posting.OnPostFailureListener() {
                                    @Override
                                    public void onPostFailure() {
                                        SafeToast.show(R.string.no_invitation_sent, Toast.LENGTH_SHORT);
                                        if (!Config.isLargeTablet()) {
                                            try {
                                                getCheckedActivity().finish();
                                            } catch (FragmentException e) {}

                                        }
                                    }
                                }, ViralityManager.PostContext.BULK_INVITE_MAIN_MENU);
                    } catch (FragmentException e) {
                    }
                }
            }
        }
    };

    /**
     * Handles the server reply to an SMS invitation request. The returned message becomes the
     * editable SMS text.
     */
    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationCreateHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {}) {
        @Override
        public void onSuccess(int httpCode, APIResponse<InvitationCreateResponse> content) {
            hideSpinner();
            // When the reply has no data, the spinner is hidden and no dialog or toast appears.
            final InvitationCreateResponse response = content.getData();

            if (response != null) {
                Application.getAnalytics().log(Analytics.NEW_invite_sms_created);
                final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getActivity());
                final LimitedTextComposeDialog.LimitedTextComposeDialogListener limitedTextComposeDialogListener = new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
                    @Override
                    public void onAccept(LimitedTextComposeDialog dialog, String body) {
                        // Sends the user-edited body to the invitees snapshot taken in sendForSMS,
                        // not to the current selection.
                        InviteHelper.dispatchSMS(invitees, body);
                        composeDialog.dismiss();

                        Application.getAnalytics().log(Analytics.NEW_invite_sms_sent, new Params()
                                .put("count", invitees.size())
                                .put("medium", InviteMedium.SMS.toInteger())
                                .put("incentivised", true));

                        SafeToast.show(R.string.invite_sent, Toast.LENGTH_SHORT);
                        // Unless the screen asks for none, the reward is claimed for the number of
                        // invitees, after the SMS has been dispatched.
                        if (!incentivesDisabled()) {
                            // Credits the reward for the number actually sent. For example, 4
                            // invitees claim with a count of 4 against the invite code from the
                            // create reply.
                            creditSMSReward(content.getData(), invitees.size());
                        }
                        // Unchecks everything and refreshes, so rows hidden by the filter only
                        // because they were checked can drop out, and a resend starts empty.
                        contactListView.clearChoices();
                        baseAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel(LimitedTextComposeDialog dialog) {
                        Application.getAnalytics().log(Analytics.NEW_invite_sms_cancel);
                        composeDialog.dismiss();
                        try{
                            // Cancelling the compose dialog closes the whole invite screen, not
                            // just the dialog.
                            getCheckedActivity().finish();
                        } catch (FragmentException e) {}
                    }
                };

                composeDialog.setListener(limitedTextComposeDialogListener);
                // Configures the dialog before show(). The body is pre-filled with the server
                // message and the recipient count comes from the invitees snapshot.
                composeDialog.setCharacterLimit(0);
                composeDialog.setPrompt(getString(R.string.invite_compose_prompt));
                composeDialog.setBody(response.getMessage());
                composeDialog.setNumberOfRecipients(invitees.size());
                composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");
            }
        }

        @Override
        public void onFailure(APIResponse<InvitationCreateResponse> error) {
            hideSpinner();
            SafeToast.show(R.string.no_invitation_sent, Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(Throwable throwable) {
            hideSpinner();
            SafeToast.show(R.string.no_invitation_sent, Toast.LENGTH_SHORT);
        }
    };

    private void sendForSMS() {
        // Copies the selection, because the list's choices can change while the request is in
        // flight.
        invitees = new ArrayList<Contact>(contactListView.getSelected());

        for (Contact contact : invitees) {
            // Each cast assumes an SMS tab, where only PhoneContact entries are loaded.
            InviteHelper.findEmail((PhoneContact) contact);
        }

        // An empty selection shows a toast and sends no request.
        if (invitees.size() < 1) {
            SafeToast.show(R.string.select_at_least_1_person_to_invite, Toast.LENGTH_LONG);
        } else {
            // The request carries the current user's id and the invitees converted to API form.
            // The reply goes to invitationCreateHandler.
            InvitationCreateRequest request = new InvitationCreateRequest(prefs.getUserId(), Invitee.fromContactList(invitees));
            showSpinner();
            APIAsyncClient.run(request.toAPIRequest(), invitationCreateHandler);
        }
    }

    /**
     * Keeps a row when it is checked or when any space-separated word of its name starts with the
     * query. The query and name are compared in lower case. For example, the query "Le" matches
     * "Ann Lee" through "lee", but "nn" matches nothing.
     */
    private FilterFunction<Contact> filterFunction = new FilterFunction<Contact>() {
        @Override
        public boolean filter(Contact item, final CharSequence constraint) {
            Predicate<String> startsWithQuery = new Predicate<String>() {
                @Override
                public boolean apply(String name) {
                    return name.startsWith(constraint.toString().toLowerCase());
                }
            };
            Predicate<Contact> matchingContacts = new Predicate<Contact>() {
                @Override
                public boolean apply(Contact contact) {
                    String[] splitName = contact.getName().toLowerCase().split(" ");
                    List<String> splitNameList = Arrays.asList(splitName);
                    return FP.find(startsWithQuery, splitNameList) != null;
                }
            };
            // Checked rows are looked up by the contact's hashCode, so they stay visible whatever
            // the query.
            return contactListView.isItemCheckedById(item.hashCode()) || matchingContacts.apply(item);
        }
    };

    /**
     * Sections contacts by the first character of their name. String.compareTo orders the sections
     * by character code, so uppercase letters sort before lowercase ones.
     */
    private final GroupComparator<Contact, String> groupComparator = new GroupComparator<Contact, String>() {
        @Override
        public String getGroup(Contact item) {
            // Expects a non-empty name; substring(0, 1) of an empty string throws.
            return item.getName().substring(0, 1);
        }

        @Override
        protected int groupCompare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }

        @Override
        protected int itemCompare(Contact lhs, Contact rhs) {
            // Within a section, order follows Contact's own compareTo.
            return lhs.compareTo(rhs);
        }
    };

    /**
     * Builds the section header rows, which reuse the game-list category header layout with the
     * group letter as its text.
     */
    private final ModelDrivenViewProvider<String, View> groupProvider = new ModelDrivenViewProviderImpl<String, View>() {
        @Override
        public int getLayout(String item) {
            return R.layout.home_gamelist_category_header;
        }

        @Override
        public View recycle(LayoutInflater inflater, @Nullable View convertView, ViewGroup parent, String item) {
            View view = super.recycle(inflater, convertView, parent, item);
            ((TextView) view.findViewById(R.id.headerText)).setText(item);
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            // A single header layout is declared, which matches getLayout returning it for every
            // group.
            return new int[] {
                    R.layout.home_gamelist_category_header
            };
        }
    };


    /**
     * Starts a Facebook connect from the invite context. A successful connect re-runs
     * loadFacebookFriends, which hides the button and fetches friends. Cancelling leaves the
     * button in place.
     */
    private View.OnClickListener facebookConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener() {
                @Override
                public void onConnect() {
                    loadFacebookFriends();
                }

                @Override
                public void onCancel() {
                }
            }, ConnectContext.INVITE_FRIENDS);
        }
    };


    /**
     * Tries to start a phantom game against the friend's Facebook UID. If the game cannot be
     * created, or no activity is available to open it, it sends that friend a Facebook invitation
     * instead.
     */
    private void startPhantomGameWithFacebookContact(final FacebookContact contact) {
        PhantomUserType phantomUserType = PhantomUserType.Facebook;
        String phantomUserId = contact.getFacebookUid() + "";
        CreateGameDataSource.GameCreateListener gameCreateListener = new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                try {
                    Activity activity = getCheckedActivity();
                    activity.startActivity(new Intents.Builder("game.VIEW")
                            .add("game.id", gameId)
                            .add("game.isNewPhantom", true)
                            .toIntent());
                    // On the tablet home screen the game opens without finishing it; any other
                    // host activity is closed.
                    if (!(activity instanceof HomeTabletActivity)) {
                        activity.finish();
                    }
                } catch (FragmentException e) {
                    actuallySendFacebookInvitation(contact);
                }
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                actuallySendFacebookInvitation(contact);
            }
        };
        CreateGameDataSource.createPhantomGame(
                Enums.StartContext.PhantomFacebookFriend, phantomUserId, phantomUserType, gameCreateListener);
    }

    /**
     * Sends a one-UID invitation request and routes the reply through facebookResponseHandler, the
     * same handler the bulk send uses.
     */
    private void actuallySendFacebookInvitation(FacebookContact contact) {
        ArrayList<String> facebookUids = new ArrayList<String>();
        facebookUids.add(contact.getFacebookUid()+"");
        FacebookRequest request = new FacebookRequest(facebookUids);
        APIAsyncClient.run(request.toAPIRequest(), facebookResponseHandler);
    }

    /**
     * Claims the SMS reward for the invite code returned by the create call and sentCount sends.
     * On success the returned commodity is added to the local inventory.
     */
    public void creditSMSReward(InvitationCreateResponse response, int sentCount) {
        // The spinner text names the currency being claimed.
        showSpinner(Application.getContext().getString(R.string.invite_claiming_x_reward, Config.CURRENCY.getName()));
        InvitationRewardRequest request = new InvitationRewardRequest(response.getInviteCode(), sentCount);
        APIRequest apiRequest = request.toAPIRequest();
        // Volley policy: a 5000 ms timeout, up to 5 retries and a backoff multiplier of 1, so each
        // retry also waits 5 s (at most 6 attempts).
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1f));
        APIAsyncClient.run(apiRequest, new TypedAsyncHttpResponseHandler<InvitationRewardResponse>(new TypeToken<APIResponse<InvitationRewardResponse>>(){}) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<InvitationRewardResponse> content) {
                hideSpinner();
                // Mirrors the granted commodity into the local inventory, so the balance updates
                // without a refetch.
                InventoryLineItem reward = new InventoryLineItem();
                reward.setCommodityKey(content.getData().getCommodityKey());
                reward.setCommodityId(content.getData().getCommodityId());
                reward.setQuantity(content.getData().getQuantity());
                InventoryManager.getInstance().adjustLocalInventory(reward);
            }

            @Override
            public void onFailure(APIResponse<InvitationRewardResponse> response) {
                hideSpinner();
                // Both a failure reply and a transport error show the same crediting-error toast.
                // Nothing is added to the inventory.
                SafeToast.show(R.string.invite_error_crediting, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable throwable) {
                hideSpinner();
                SafeToast.show(R.string.invite_error_crediting, Toast.LENGTH_SHORT);
            }
        });
    }
}
