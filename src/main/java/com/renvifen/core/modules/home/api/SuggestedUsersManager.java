/*
 * Singleton that fetches v3/users/suggestions with its own Gson. fetchSuggestedUsers only relays
 * the result to a listener. fetchSuggestedFacebookUsersAndPostEvent builds on it: it keeps the
 * users with a Facebook id, caches them, tracks an in-flight flag and a last-outcome flag, and
 * posts the result on the event bus as contacts. The flags and cache live on the single instance
 * and are read through the getters.
 */
package com.renvifen.core.modules.home.api;

import com.android.volley.Request;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.FacebookContact;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opponents the server suggests for the game list, and the Facebook friends among them for the
 * invite screens.
 */
public class SuggestedUsersManager {
    private static final SuggestedUsersManager INSTANCE = new SuggestedUsersManager();

    /** SuggestedUser carries no @Expose marks, so it is read with a Gson of its own. */
    private static final Gson SUGGESTED_USER_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(SuggestedUser.SuggestedUserType.class, SuggestedUser.suggestedUserTypeDeserializer)
            .registerTypeAdapter(Date.class, JsonParser.dateDeserializer)
            .create();

    /**
     * Set before a Facebook-list fetch is sent and cleared on success and failure alike.
     */
    private boolean requestingFacebookList;
    /**
     * False until a Facebook fetch succeeds; a later failure sets it back to false but leaves the
     * older cached users in place.
     */
    private boolean lastFacebookListRequestSucceeded;
    /**
     * Starts empty rather than null, so the getter can be iterated before any fetch; each success
     * replaces the list object instead of editing it.
     */
    private List<SuggestedUser> cachedFacebookUsers = new ArrayList<SuggestedUser>();

    public static SuggestedUsersManager getInstance() {
        return INSTANCE;
    }

    public void fetchSuggestedUsers(final GameDataSource.OnGetSuggestedUsersListener listener) {
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/users/suggestions") {},
                new TypedAsyncHttpResponseHandler<List<SuggestedUser>>(new TypeToken<APIResponse<List<SuggestedUser>>>() {}) {
                    @Override
                    public APIResponse<List<SuggestedUser>> parse(String json, Gson deserializer) {
                        // Swaps in the dedicated Gson so that upper-camel field names, the
                        // user-type enum and dates are read with their adapters; the deserializer
                        // passed in is ignored.
                        return super.parse(json, SUGGESTED_USER_GSON);
                    }

                    @Override
                    public void onSuccess(APIResponse<List<SuggestedUser>> response) {
                        // A success with no data becomes an empty list, so the listener never gets
                        // null.
                        listener.onSuggestedUsers(response.getData() == null
                                ? new ArrayList<SuggestedUser>() : response.getData());
                    }

                    @Override
                    public void onFailure(APIResponse<List<SuggestedUser>> response) {
                        listener.onFailure();
                    }

                    @Override
                    public void onError(Throwable error) {
                        listener.onFailure();
                    }
                });
    }

    public boolean isRequestingSuggestedUserForFacebookList() {
        return requestingFacebookList;
    }

    public boolean hasLastRequestForSuggestedUserForFacebookListSucceeded() {
        return lastFacebookListRequestSucceeded;
    }

    public List<SuggestedUser> getCachedSuggestedFacebookUsers() {
        return cachedFacebookUsers;
    }

    public static List<? extends Contact> getFacebookContactsFromUsers(List<SuggestedUser> users) {
        List<FacebookContact> contacts = new ArrayList<FacebookContact>();
        for (SuggestedUser user : users) {
            // Each user needs a numeric Facebook id: Long.parseLong throws NumberFormatException
            // on null or on non-digits, while for example "12345" gives 12345L. The caller in this
            // class passes only users whose id is non-null.
            contacts.add(new FacebookContact(user.getId(), user.getDisplayName(),
                    Long.parseLong(user.getFacebookUserId()), user.getPictureMedium()));
        }
        return contacts;
    }

    /**
     * Keeps the suggestions that are Facebook friends and posts SuggestedFacebookUsersFetchedEvent
     * with them, or SuggestedFacebookUsersFetchFailedEvent.
     */
    public void fetchSuggestedFacebookUsersAndPostEvent() {
        requestingFacebookList = true;
        fetchSuggestedUsers(new GameDataSource.OnGetSuggestedUsersListener() {
            @Override
            public void onSuggestedUsers(List<SuggestedUser> users) {
                List<SuggestedUser> facebookUsers = new ArrayList<SuggestedUser>();
                for (SuggestedUser user : users) {
                    // Only a null id drops a user; for example, three suggestions of which one has
                    // a Facebook id give a one-entry cache and one contact.
                    if (user.getFacebookUserId() != null) {
                        facebookUsers.add(user);
                    }
                }
                // The cache and both flags are set before the event is posted, so a subscriber
                // reading the getters sees the new state.
                cachedFacebookUsers = facebookUsers;
                requestingFacebookList = false;
                lastFacebookListRequestSucceeded = true;
                Application.getEventBus().post(new SuggestedFacebookUsersFetchedEvent(getFacebookContactsFromUsers(facebookUsers)));
            }

            @Override
            public void onFailure() {
                requestingFacebookList = false;
                lastFacebookListRequestSucceeded = false;
                Application.getEventBus().post(new SuggestedFacebookUsersFetchFailedEvent());
            }
        });
    }

    /**
     * Carries the filtered users already turned into contacts, in the same order.
     */
    public static class SuggestedFacebookUsersFetchedEvent {
        private final List<? extends Contact> facebookContacts;

        SuggestedFacebookUsersFetchedEvent(List<? extends Contact> facebookContacts) {
            this.facebookContacts = facebookContacts;
        }

        public List<? extends Contact> getFacebookContacts() {
            return facebookContacts;
        }
    }

    /**
     * Carries nothing, so subscribers learn only that the fetch failed, not why.
     */
    public static class SuggestedFacebookUsersFetchFailedEvent {
    }
}
