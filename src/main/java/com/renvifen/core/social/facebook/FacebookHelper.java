/*
 * Wraps the Facebook Android SDK session as a lazily created singleton that handles login,
 * credentials, album and photo queries, invites, feed and share-dialog posts, and photo sharing.
 * At construction a Session is restored from the SDK cache or from a token saved in Preferences.
 * Login, posting and permission upgrades later replace or reuse that session, and several calls
 * read Session.getActiveSession() instead of the field. Login, permission upgrades and the native
 * share dialog register an OnActivityResultListener on the calling activity under their request
 * code, so results are passed back to the SDK. Invites and posts ask for publish permission first,
 * but show their dialogs whether or not that upgrade succeeds.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.cydero.io.StringUtils;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.settings.thumbnails.ThumbnailsListener;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.Sharing;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.LimitedTextComposeDialog;
import com.renvifen.jarcore.login.IdentityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("UnusedDeclaration")
public class FacebookHelper implements Authentication, Inviting, Posting, Sharing {

    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    /**
     * Read permissions requested at login and attached to tokens rebuilt from Preferences; filled
     * in the static block below.
     */
    public static final ArrayList<String> DEFAULT_PERMISSIONS;
    public static final String PHOTOS_PERMISSION = "user_photos";
    private static final String ALBUM_PATH = "%s/photos";
    private static final String MY_ALBUMS = "me/albums";
    /**
     * Request codes set on the SDK requests and also used to register the forwarding result
     * listeners, so each pair must stay equal.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private static final int SHARE_DIALOG_REQUEST_CODE = 1401;
    /**
     * Installed package names, read only while this list is empty, so after the first blacklist
     * check the same snapshot is reused for the rest of the process.
     */
    private static final List<String> allInstalledPackageNames = new ArrayList<String>();
    /**
     * Package names whose presence on the device turns off single sign-on in shouldSuppressSSO.
     */
    private static final List<String> blackListedFacebookPackageNames = new ArrayList<String>();
    private static FacebookHelper instance = null;
    /**
     * Passed when reopening a session from a saved token; it takes no action on any state change.
     */
    Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
        }
    };
    static {
        DEFAULT_PERMISSIONS = new ArrayList<String>();
        DEFAULT_PERMISSIONS.add("email");
        DEFAULT_PERMISSIONS.add("basic_info");
        DEFAULT_PERMISSIONS.add("user_birthday");

        blackListedFacebookPackageNames.add("com.htc.socialnetwork.facebook");
        blackListedFacebookPackageNames.add("com.htc.engine.facebook");
    }

    /**
     * Shared by fetchUserData, which fills it on login; getCredentials replaces it with a new
     * object on each call.
     */
    private Credentials credentials = new Credentials();
    /**
     * Field initializers run before the constructor body, so verifySession starts from a cached or
     * newly built session, not from null.
     */
    private Session session = buildSession();

    private FacebookHelper() {
        verifySession();
        credentials.setProvider(Provider.Facebook);
    }

    /**
     * Uses the SDK's cached session when one opens; if reading the cache throws, or gives no
     * session or an unopened one, builds a new unopened session for the app id from resources.
     */
    private Session buildSession() {
        final Context context = Application.getContext();
        Session session = null;
        try {
            session = Session.openActiveSessionFromCache(context);
        } catch (Exception ex) {
        }
        if (session == null || !session.isOpened()) {
            Session.Builder builder = new Session.Builder(context);
            builder.setApplicationId(context.getString(R.string.facebook_app_id));
            session = builder.build();
        }
        return session;
    }

    /**
     * Creates the helper on the first call; every later call returns that same instance, so its
     * session and credentials are shared by all callers.
     */
    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    /**
     * Tries to get an open session: it rebuilds the session if needed, opens it from the saved
     * token when there is one, then registers it as the SDK's active session.
     */
    private void verifySession() {
        if (session == null)
            session = buildSession();

        if (!session.isOpened()) {
            final Preferences preferences = Preferences.getInstance();
            final String at = preferences.getFBAT();

            if (at != null && at.length() > 0) {
                try {
                    // Rebuilds a token from the saved string with DEFAULT_PERMISSIONS and null for
                    // the other fields; if the SDK refuses with UnsupportedOperationException, the
                    // error is only logged and the session stays as it was.
                    session.open(AccessToken.createFromExistingAccessToken(at, null, null, null, DEFAULT_PERMISSIONS), callback);
                } catch (UnsupportedOperationException e) {
                    Timber.e(e, "Session already open");
                }
            }
        }

        Session.setActiveSession(session);
        // If the SDK did not keep the session as active, the field falls back to whatever the SDK
        // cache opens.
        if (Session.getActiveSession() == null) {
            session = Session.openActiveSessionFromCache(Application.getContext());
        }
    }

    /**
     * Builds a new session, makes it the active one and opens it for read with
     * DEFAULT_PERMISSIONS, skipping single sign-on when shouldSuppressSSO says so. Callers learn
     * the outcome through callback. With a null activity the session is built but neither
     * activated nor opened.
     */
    private Session openActiveSession(Activity activity, Session.StatusCallback callback) {
        Session mSession;
        Session.Builder builder = new Session.Builder(Application.getContext());
        builder.setApplicationId(Application.getContext().getString(R.string.facebook_app_id));
        mSession = builder.build();
        if (activity != null) {
            Session.setActiveSession(mSession);
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setCallback(callback).setPermissions(DEFAULT_PERMISSIONS);
            if (shouldSuppressSSO(activity)) {
                openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            }
            mSession.openForRead(openRequest);
        }
        return null;
    }

    @Override
    public void login(final Activity activity,
                      final OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                      final OnAuthenticationFailureListener onAuthenticationFailureListener,
                      final OnAuthenticationCancelledListener onAuthenticationCancelledListener) {

        // Login needs an activity that can forward results. Without one it throws before any
        // session is opened.
        if (activity instanceof OnActivityResultObservable) {
            // listen for fb login activities
            final OnActivityResultObservable baseActivity = (OnActivityResultObservable) activity;
            // Results that arrive under 64206 are passed to the active session with that same
            // code, so the SDK can finish its login activity.
            baseActivity.registerOnActivityResultListener(64206, new OnActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    final Session session = Session.getActiveSession();
                    if (session != null) {
                        session.onActivityResult(activity, 64206, resultCode, data);
                    }
                }
            });
        } else {
            throw new IllegalArgumentException("For FB login to work, Activity must implement OnActivityResultObservable");
        }

        openActiveSession(activity, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // OPENED stores the session and moves on to fetching the user, and
                // CLOSED_LOGIN_FAILED reports a failure; any other state calls neither listener.
                if (state == SessionState.OPENED) {
                    FacebookHelper.this.session = session;
                    fetchUserData(onAuthenticationSuccessListener, onAuthenticationFailureListener);
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.login_failed));
                }
            }
        });
    }

    @Override
    public void logout() {
        // Clears the token held by the active session and the copy in Preferences, so a later
        // verifySession has no saved token to restore.
        Session.getActiveSession().closeAndClearTokenInformation();
        Preferences.getInstance().clearFBAT();
    }

    @Override
    public Credentials getCredentials() {
        // User id comes from the "facebookId" preference written by fetchUserData, and the token
        // from the session field.
        credentials = new Credentials();
        credentials.setProvider(Provider.Facebook);
        credentials.setToken(session.getAccessToken());
        credentials.setUserId(Preferences.getString("facebookId"));
        return credentials;
    }

    @Override
    public boolean isAuthenticated() {
        // Requires an open session that also holds at least one permission; an open session with
        // an empty permission list counts as not authenticated.
        return session != null && session.isOpened() && session.getPermissions().size() > 0;
    }

    public boolean hasPermission(String permission) {
        // Unlike isAuthenticated, this does not check that the session is open, only that the
        // permission is in its list.
        return session != null && session.getPermissions().size() > 0 && session.getPermissions().contains(permission);
    }

    /**
     * Asks the Graph API for the current user on the session field. On success it fills
     * credentials, saves them and then notifies the caller.
     */
    private void fetchUserData(final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationFailureListener onAuthenticationFailureListener) {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(@Nullable GraphUser user, @Nullable Response response) {
                if (user == null) {
                    if (response != null) {
                        // With no user but a response, the caller gets the error message from the
                        // response.
                        onAuthenticationFailureListener.onAuthenticationFailure(response.getError().getErrorMessage());
                    } else {
                        onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.an_error_occurred_fetching_user_info));
                    }
                } else {
                    credentials.setUserId(user.getId());
                    credentials.setToken(session.getAccessToken());
                    credentials.setProvider(Provider.Facebook);

                    // Persists the token and user id; getCredentials later reads "facebookId" back
                    // from here.
                    Preferences.set("facebookAccessToken", credentials.getToken());
                    Preferences.set("facebookId", credentials.getUserId());
                    onAuthenticationSuccessListener.onAuthenticationSuccess(credentials);
                }
            }
        }).executeAsync();
    }

    public void getAlbums(final ThumbnailsListener albumsListener) {
        // A null listener throws at once, before any request is built.
        if (albumsListener == null) throw new IllegalStateException("Get albums without listener is non-sense");

        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response == null || response.getGraphObject() == null) {
                    albumsListener.onFailed();
                } else {
                    // Albums are built from the response together with the current session token.
                    albumsListener.onSuccess(FacebookAlbums.buildFacebookAlbums(response, session.getAccessToken()));
                }
            }
        };
        Request request = new Request(session, MY_ALBUMS, null, HttpMethod.GET, callback);
        request.executeAsync();
    }

    public void getPictures(final String albumId, final ThumbnailsListener thumbnailsListener) {
        if (thumbnailsListener == null) throw new IllegalStateException("Get pictures without listener is non-sense");

        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response == null || response.getGraphObject() == null) {
                    thumbnailsListener.onFailed();
                } else {
                    thumbnailsListener.onSuccess(FacebookAlbums.buildAlbumOfPictures(response));
                }
            }
        };
        // For example albumId "123" gives the graph path "123/photos".
        String graphPath = String.format(ALBUM_PATH, albumId);
        Request request = new Request(session, graphPath, null, HttpMethod.GET, callback);
        request.executeAsync();
    }

    /**
     * Publish permission backs invites and feed posts; callers show their dialog on either
     * listener result.
     */
    private void upgradePermissionsForPublish(final Activity activity, final PermissionUpgradeListener listener) {
        FacebookHelper.this.upgradePermissions(activity, listener, "publish_actions");
    }

    public void upgradePermissionsForXmpp(Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, "xmpp_login");
    }

    public void upgradePermissionsForPhotos(final Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, PHOTOS_PERMISSION);
    }

    public void upgradePermissionsForXmppAndFriends(final Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, "xmpp_login", "read_friendlists");
    }

    /**
     * Works on the SDK's active session, not the field. It asks only when at least one requested
     * permission is missing. Read and publish permissions are requested through different SDK
     * calls.
     */
    private void upgradePermissions(final Activity activity, final PermissionUpgradeListener listener, final String ... perms) {
        final ArrayList<String> permissions = new ArrayList<String>();
        Collections.addAll(permissions, perms);


        try {
            final Session session = Session.getActiveSession();
            if (session != null) {
                // All requested permissions must already be granted to skip the request; a null
                // permission list counts as missing.
                boolean havePermissions = true;
                for (String permission : permissions) {
                    if (session.getPermissions() == null || ! session.getPermissions().contains(permission)) {
                        havePermissions = false;
                        break;
                    }
                }
                // When nothing is missing, the listener is called synchronously and no dialog or
                // activity is started.
                if (havePermissions) {
                    listener.onPermissionsUpgraded();
                    return;
                }
                Session.NewPermissionsRequest permissionsRequest = new Session.NewPermissionsRequest(activity, permissions)
                        .setDefaultAudience(SessionDefaultAudience.EVERYONE)
                        .setRequestCode(PERMISSIONS_REQUEST_CODE)
                        .setCallback(new Session.StatusCallback() {
                            @Override
                            public void call(Session session, SessionState state, Exception e) {
                                // OPENED_TOKEN_UPDATED means the new permissions were granted. An
                                // exception from the SDK is logged and reported as an error.
                                if (state == SessionState.OPENED_TOKEN_UPDATED) {
                                    listener.onPermissionsUpgraded();
                                }
                                if(e != null) {
                                    Application.getAnalytics().log(e);
                                    listener.onPermissionUpgradeError();
                                }
                            }
                        });
                // Same single sign-on rule as login, except the other branch asks the SDK to try
                // the native app and fall back if it cannot.
                if(FacebookHelper.shouldSuppressSSO(activity)) {
                    permissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                } else {
                    permissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                }
                // Results under PERMISSIONS_REQUEST_CODE are sent back to this session; without an
                // observable activity nothing forwards them.
                if (activity instanceof OnActivityResultObservable) {
                    final OnActivityResultObservable baseActivity = (OnActivityResultObservable)activity;
                    baseActivity.registerOnActivityResultListener(PERMISSIONS_REQUEST_CODE, new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            session.onActivityResult(activity, PERMISSIONS_REQUEST_CODE, resultCode, data);
                        }
                    });
                }
                // One publish permission in the set makes the whole request a publish request; for
                // example "xmpp_login" with "read_friendlists" goes through
                // requestNewReadPermissions.
                if (FacebookHelper.hasPublishPermissions(perms))
                    session.requestNewPublishPermissions(permissionsRequest);
                else
                    session.requestNewReadPermissions(permissionsRequest);
            } else {
                // No active session, or any exception while building the request, ends in
                // onPermissionUpgradeError.
                listener.onPermissionUpgradeError();
            }
        } catch (Exception ex) {
            listener.onPermissionUpgradeError();
            Application.getAnalytics().log(ex);
        }
    }

    /**
     * Returns true as soon as the SDK classes any entry as a publish permission, and false for an
     * empty array.
     */
    private static boolean hasPublishPermissions(@NotNull final String[] perms) {
        for (String perm : perms) {
            if (Session.isPublishPermission(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the raw result bundle of the requests dialog into a request id and a list of recipient
     * ids.
     */
    public void invite(Activity activity, String to, String message, final ParsedOnInviteSuccessListener successListener, final OnInviteFailureListener failureListener) {
        invite(activity, to, message, new OnInviteSuccessListener() {
            @Override
            public void onInviteSuccess(Bundle values) {
                String requestId = values.getString("request");
                Set<String> keys = values.keySet();
                // Assumes the bundle holds "request" plus one "to[i]" key per recipient; for
                // example 3 keys give userNum 2, so "to[0]" and "to[1]" are read.
                int userNum = keys.size() - 1;
                List<String> usersList = new ArrayList<String>();
                for(int i = 0; i < userNum; ++i) {
                    String id = values.getString("to[" + i + "]");
                    usersList.add(id);
                }
                successListener.onInviteSuccess(requestId, usersList);
            }
        }, failureListener);
    }

    /**
     * Builds the requests dialog first, then shows it after the publish upgrade attempt, whichever
     * way that ends.
     */
    @Override
    public void invite(Activity activity, String to, String message, final OnInviteSuccessListener successListener, final OnInviteFailureListener failureListener) {
        Bundle dialogParams = new Bundle();
        dialogParams.putString("frictionless", "1");
        final WebDialog dialog =
                new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), dialogParams)
                        .setMessage(message)
                        .setTo(to)
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                // A cancellation goes to the failure listener. Any result bundle
                                // counts as success, and no bundle counts as failure.
                                if (error != null && error instanceof FacebookOperationCanceledException) {
                                    failureListener.onInviteFailure();
                                } else if (values != null) {
                                    successListener.onInviteSuccess(values);
                                } else {
                                    failureListener.onInviteFailure();
                                }
                            }
                        })
                        .build();

        upgradePermissionsForPublish(activity, new PermissionUpgradeListener() {
            @Override
            public void onPermissionsUpgraded() {
                dialog.show();
            }

            @Override
            public void onPermissionUpgradeError() {
                dialog.show();
            }
        });

    }

    /**
     * Short form: no tagged friends and the DEFAULT post context.
     */
    @Override
    public void post(Activity activity, String message, OnPostSuccessListener successListener, OnPostFailureListener failureListener) {
        post(activity, message, new ArrayList<String>(), successListener, failureListener, ViralityManager.PostContext.DEFAULT);
    }

    /**
     * Chooses among three paths: the native share dialog when a BaseActivity can present it;
     * otherwise opening a session first and then the feed dialog; or going straight to the feed
     * dialog when the session is already open.
     */
    public void post(final Activity activity, final String message, final List<String> userIds,
                     final OnPostSuccessListener successListener, final OnPostFailureListener failureListener,
                     final ViralityManager.PostContext postContext) {
        // Only a BaseActivity can register the share result listener below, so other activities
        // always take the feed dialog path.
        if (activity instanceof BaseActivity && FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(activity)
                    .setApplicationName(Settings.getMutableString(R.string.facebook_application_name))
                    .setDescription(Settings.getMutableString(R.string.facebook_brag_description).replace("$userName", Preferences.getInstance().getName()))
                    .setName(message)
                    .setPicture(Settings.getMutableString(R.string.facebook_share_picture))
                    .setRequestCode(SHARE_DIALOG_REQUEST_CODE);

            // Friends are tagged only when ids were supplied; an empty list leaves the dialog
            // untagged.
            if (!userIds.isEmpty()) {
                builder.setFriends(userIds);
            }

            String link;
            // The shared link depends on the post context; any context not listed, DEFAULT
            // included, uses the play-now URL.
            switch (postContext) {
                case PHANTOM_START:
                    link = Settings.getMutableString(R.string.game_facebook_phantom_start_url);
                    break;
                case PHANTOM_NUDGE:
                    link = Settings.getMutableString(R.string.game_facebook_phantom_nudge_url);
                    break;
                case BULK_INVITE_MAIN_MENU:
                    link = Settings.getMutableString(R.string.game_facebook_multi_invite_url);
                    break;
                case MULTI_PLAYER_BRAG_EOT:
                    link = Settings.getMutableString(R.string.game_facebook_multiplayer_brag_eot_url);
                    break;
                case MULTI_PLAYER_BRAG_POPUP:
                    link = Settings.getMutableString(R.string.game_facebook_multiplayer_brag_popup_url);
                    break;
                default:
                    link = Settings.getMutableString(R.string.game_facebook_play_now_url);
            }
            builder.setLink(link);

            FacebookDialog shareDialog = builder.build();

            // The pending call returned here is needed later to match the activity result to this
            // dialog.
            final FacebookDialog.PendingCall pendingAppCall = shareDialog.present();
            ((BaseActivity) activity).registerOnActivityResultListener(SHARE_DIALOG_REQUEST_CODE, new OnActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, @Nullable Intent data) {
                    // A null result intent counts as failure and is logged with the same fields as
                    // other failures, with DialogType "share".
                    if (data == null) {
                        Application.getAnalytics().log(Analytics.FB_share,
                                new Params()
                                        .put("Action", "failure")
                                        .put("Context", postContext.getString())
                                        .put("Count", userIds.size())
                                        .put("RecipientFBID", StringUtils.join(userIds, ","))
                                        .put("DialogType", "share")
                        );
                        failureListener.onPostFailure();
                        return;
                    }
                    FacebookDialog.handleActivityResult(activity, pendingAppCall, SHARE_DIALOG_REQUEST_CODE, data, new FacebookDialog.Callback() {
                        @Override
                        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                            // The completion gesture from the result, or "send" when absent,
                            // becomes the analytics Action. For example ids ["1","2"] give Count 2
                            // and RecipientFBID "1,2".
                            String action = data.getString("com.facebook.platform.extra.COMPLETION_GESTURE");

                            Application.getAnalytics().log(Analytics.FB_share,
                                    new Params()
                                            .put("Action", action == null? "send" : action)
                                            .put("Context", postContext.getString())
                                            .put("Count", userIds.size())
                                            .put("RecipientFBID", StringUtils.join(userIds, ","))
                                            .put("DialogType", "share")
                            );
                            successListener.onPostSuccess();
                        }

                        @Override
                        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                            Application.getAnalytics().log(Analytics.FB_share,
                                    new Params()
                                            .put("Action", "failure")
                                            .put("Context", postContext.getString())
                                            .put("Count", userIds.size())
                                            .put("RecipientFBID", StringUtils.join(userIds, ","))
                                            .put("DialogType", "share")
                            );
                            failureListener.onPostFailure();
                        }
                    });
                }
            });
        } else if (session == null || !session.isOpened()) {
            // Opens the session with the login UI allowed and keeps it in the field; the feed
            // dialog follows only once the state reaches OPENED.
            session = Session.openActiveSession(activity, true, new Session.StatusCallback() {
                // callback when session changes state
                @Override
                public void call(Session session, SessionState sessionState, Exception e) {
                    if (sessionState == SessionState.OPENED) {
                        postImplementation(activity, message, userIds, successListener, failureListener, postContext);
                    }
                }
            });
        } else {
            postImplementation(activity, message, userIds, successListener, failureListener, postContext);
        }
    }

    /**
     * Builds the feed dialog parameters: name, caption, link, picture and, as JSON strings, one
     * action link and one property. The dialog is shown after the publish upgrade attempt,
     * whatever its outcome.
     */
    private void postImplementation(final Activity activity, final String message, final List<String> userIds, final OnPostSuccessListener successListener, final OnPostFailureListener failureListener, final ViralityManager.PostContext postContext) {
        final Context context = Application.getContext();
        Bundle params = new Bundle();
        params.putString("name", message);
        // The caption comes from remote settings, falling back to the resource string, with
        // "$userName" replaced by the name stored in Preferences.
        params.putString("caption", Settings.getString("facebook_brag_description", context.getString(R.string.facebook_brag_description)).replace("$userName", Preferences.getInstance().getName()));
        // The description is a single space, not an empty value.
        params.putString("description", " ");
        params.putString("link", context.getString(R.string.game_url));
        params.putString("picture", context.getString(R.string.game_icon_url));

        try {
            // actions is a JSON array with one object holding name and link; properties maps the
            // localized label to an object holding text and href.
            JSONObject actionLink = new JSONObject();
            actionLink.put("name", Application.getContext().getString(R.string.play_me_now_));
            actionLink.put("link", Settings.getMutableString(R.string.game_facebook_play_now_url));
            JSONArray actions = new JSONArray();
            actions.put(actionLink);

            JSONObject propLink = new JSONObject();
            propLink.put("text", Application.getContext().getString(R.string.official_fanpage));
            propLink.put("href", Settings.getMutableString(R.string.game_facebook_page_url));

            JSONObject properties = new JSONObject();
            properties.put(Application.getContext().getString(R.string.become_a_fan), propLink);

            params.putString("actions", actions.toString());
            params.putString("properties", properties.toString());
        } catch (JSONException ex) {
            // If JSON building fails, the error is only logged and the dialog opens without
            // actions or properties.
            Timber.e(ex, "json issues");
        }

        // Logged before the permission step, so it counts every post attempt on this path,
        // including ones later cancelled.
        Application.getAnalytics().log(Analytics.FB_brag_open);

        final WebDialog bragDialog = new WebDialog.Builder(activity, Session.getActiveSession(), "feed", params).
                setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // Any result bundle counts as a sent post. No bundle logs a failure with
                        // DialogType "post".
                        if (values != null) {
                            Application.getAnalytics().log(Analytics.FB_brag_sent);
                            successListener.onPostSuccess();
                        } else {
                            Application.getAnalytics().log(Analytics.FB_share,
                                    new Params()
                                            .put("Action", "failure")
                                            .put("Context", postContext.getString())
                                            .put("Count", userIds.size())
                                            .put("RecipientFBID", StringUtils.join(userIds, ","))
                                            .put("DialogType", "post")
                            );
                            failureListener.onPostFailure();
                        }
                    }
                }).build();

        upgradePermissionsForPublish(activity, new PermissionUpgradeListener() {
            @Override
            public void onPermissionsUpgraded() {
                bragDialog.show();
            }

            @Override
            public void onPermissionUpgradeError() {
                bragDialog.show();
            }
        });

    }

    @Override
    public void share(final BaseActivity activity, final Picture picture, final String trackingUrl, final OnShareSuccessListener onShareSuccessListener, final OnShareFailureListener onShareFailureListener) {
        // Without an authenticated session the failure listener is called at once and no dialog
        // opens.
        if (!isAuthenticated()) {
            onShareFailureListener.onShareFailure();
            return;
        }
        // The upload request is only built here. It runs after the user accepts the compose
        // dialog, and its callback reports the result and hides the spinner.
        final Request photoRequest = Request.newUploadPhotoRequest(Session.getActiveSession(), picture.getBitmap(),
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if (response == null || response.getError() != null) {
                            onShareFailureListener.onShareFailure();
                        } else {
                            onShareSuccessListener.onShareSuccess();
                        }
                        SpinnerHelper.hideSpinner();
                    }
                });

        final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(activity);
        LimitedTextComposeDialog.LimitedTextComposeDialogListener limitedTextComposeDialogListener = new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
            @Override
            public void onAccept(LimitedTextComposeDialog dialog, String message) {
                // Adds the typed message and the picture caption to the upload parameters before
                // the request runs.
                Bundle params = photoRequest.getParameters();
                params.putString("message", message);
                params.putString("caption", picture.getCaption());

                // With the link switch on, the message is replaced by the message, a newline and
                // the localized download text containing trackingUrl.
                if (dialog.isSendLinkSwitchChecked()) {
                    params.putString("message", message + "\n" + Application.getContext().getString(
                            R.string.download_it_free_at_x, trackingUrl));
                }
                photoRequest.executeAsync();

                composeDialog.dismiss();
                // The spinner shown here is hidden in the upload callback whether the upload
                // succeeds or fails.
                SpinnerHelper.showSpinner(activity, R.string.sharing_photo);
            }

            @Override
            public void onCancel(LimitedTextComposeDialog dialog) {
                // Dismissing without accepting counts as a share failure.
                composeDialog.dismiss();
                onShareFailureListener.onShareFailure();
            }
        };

        composeDialog.setListener(limitedTextComposeDialogListener);
        composeDialog.setCharacterLimit(0);
        composeDialog.setImage(picture.getBitmap());
        composeDialog.setButtonText(activity.getResources().getString(R.string.share));
        composeDialog.show(activity.getSupportFragmentManager(), "facebook_share");
    }

    /**
     * Asks the package manager for activities that match a text/plain intent and returns the
     * versionName of the first whose package name starts with one of the two listed prefixes.
     */
    public static String getFacebookAppVersion(final Context ctx) {
        String[] facebookPackages = {"com.facebook.android", "com.facebook.katana"};
        Intent intent = new Intent();
        intent.setType("text/plain");
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : apps) {
            for (String fbapp : facebookPackages) {
                String p = null;
                if (resolveInfo.activityInfo != null) p = resolveInfo.activityInfo.packageName;
                // A package such as "com.facebook.katana" matches because it starts with that
                // prefix.
                if (p != null && p.startsWith(fbapp)) {
                    String version = "unknown";
                    try {
                        // Gives "unknown" when package info cannot be read, and null when no
                        // matching package is found.
                        return pm.getPackageInfo(p, 0).versionName;
                    } catch (PackageManager.NameNotFoundException ignored) {
                        return version;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts from suppressing SSO and clears that only when all three checks pass: a known
     * Facebook version, no blacklisted package, and at least one Facebook account.
     */
    public static boolean shouldSuppressSSO(Context context) {
        boolean suppressSSO = true;

        // For example a missing app (null) or version "1.9.8" suppresses SSO, while "3.0" goes on
        // to the next check.
        if (FacebookHelper.getFacebookAppVersion(context) == null || FacebookHelper.getFacebookAppVersion(context).startsWith("1")) {
            Timber.d("Suppressed SSO for old Facebook version or missing Facebook");

        } else if (FacebookHelper.hasBlacklistedFacebook(context)) {
            Timber.d("Suppressed SSO for blacklisted Facebook");

        } else if (IdentityController.getInstance().getTotalFacebookAccounts() == 0) {
            // With zero Facebook accounts known to IdentityController, SSO is suppressed.
            Timber.d("Suppressed SSO for user not logged in to Facebook");

        } else {
            suppressSSO = false;

        }

        return suppressSSO;
    }

    /**
     * Loads the package snapshot on first use, then returns true if any blacklisted name is
     * installed.
     */
    private static boolean hasBlacklistedFacebook(Context context) {
        if (allInstalledPackageNames.size() == 0) {
            repopulatePackages(context);
        }
        for (String blackListedPackageName : blackListedFacebookPackageNames) {
            if (allInstalledPackageNames.contains(blackListedPackageName)) {
                return true;
            }
        }

        return false;
    }

    private static void repopulatePackages(final Context context) {
        final PackageManager pm = context.getPackageManager();

        // Clears before refilling so repeated calls do not pile up duplicate names.
        allInstalledPackageNames.clear();

        // Return a List of all packages that are installed on the device.
        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo appInfo : installedApplications) {
            allInstalledPackageNames.add(appInfo.packageName);
        }
    }


    /**
     * Result of upgradePermissions: exactly one of these is expected per request, and callers use
     * either to continue their flow.
     */
    public interface PermissionUpgradeListener {
        /**
         * Called when every requested permission is held, either already or after the SDK reports
         * OPENED_TOKEN_UPDATED.
         */
        public void onPermissionsUpgraded();

        /**
         * Called when there is no active session, the request fails to build, or the SDK passes an
         * exception.
         */
        public void onPermissionUpgradeError();
    }

}
