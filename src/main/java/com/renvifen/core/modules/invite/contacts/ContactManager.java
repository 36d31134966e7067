/*
 * Loads the two sources of invitable people. The address book is read on a background thread, and
 * each contact is handed to the main thread through a Handler, followed by one completion call.
 * The Facebook friends come from a GET to the server, and the outcome goes first to a
 * ContactListener and then to an optional typed handler. The phone path is static and needs no
 * instance; the Facebook path runs on the lazily created singleton.
 */
package com.renvifen.core.modules.invite.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.invite.api.v2.FriendListResponse;

import java.util.List;

import timber.log.Timber;

/**
 * Reads the address book and fetches the player's Facebook friends.
 */
public class ContactManager {

    /**
     * Used by the Facebook fetch; it gets null on both failure and error.
     */
    public interface ContactListener {
        /**
         * @param contacts the contacts, or null when they could not be loaded
         */
        void onContactsLoaded(List<? extends Contact> contacts);
    }

    public enum ContactType {PHONE}

    private static ContactManager instance;

    public static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * Reads the address book off the main thread and reports each phone number with a name as a
     * contact, then completes; all callbacks arrive on the main thread. Without the contacts
     * permission it only completes.
     */
    public static void getPhoneContacts(final Context context, final PhoneContact.ContactCallback callback) {
        // A Handler on the main looper, so callbacks reach the UI thread whichever thread called
        // this.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread and reads the provider on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // Each Phone row is one number, so a person with two numbers yields two
                    // contacts with the same CONTACT_ID. Those compare equal, because PhoneContact
                    // keys on that id.
                    cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID,
                            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_THUMBNAIL_URI}, null, null, null);
                    // A null cursor ends the loop at once, leaving only the completion call.
                    while (cursor != null && cursor.moveToNext()) {
                        String name = cursor.getString(1);
                        // Blank or missing names are skipped, and kept names are trimmed, so "
                        // Sam " becomes "Sam".
                        if (name != null && name.trim().length() > 0) {
                            final PhoneContact contact = new PhoneContact(cursor.getLong(0), name.trim(),
                                    cursor.getString(2), cursor.getInt(3), cursor.getString(4));
                            // Each contact goes out in its own post, in row order, since the
                            // handler runs posts in the order they arrive.
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onContact(contact);
                                }
                            });
                        }
                    }
                } catch (RuntimeException e) {
                    // A SecurityException without the contacts permission lands here, which is how
                    // that case ends with only onComplete.
                    Timber.e(e, "Could not read the address book");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Posted after every contact post on the same handler, so onComplete comes last,
                // even after a failed read.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * Same as the two-argument form, with no extra handler.
     */
    public void fetchFacebookContacts(ContactListener listener) {
        fetchFacebookContacts(listener, null);
    }

    /**
     * Loads the Facebook friends that the server knows; the outcome also goes to responseHandler
     * when one is given.
     */
    public void fetchFacebookContacts(final ContactListener listener, final TypedAsyncHttpResponseHandler<FriendListResponse> responseHandler) {
        APIAsyncClient.run(new FriendListGetRequest(), new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {
        }) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<FriendListResponse> content) {
                // In each of the three outcomes the listener is told before the optional handler.
                listener.onContactsLoaded(content.getData().getFriends());
                if (responseHandler != null) {
                    responseHandler.onSuccess(httpStatus, content);
                }
            }

            @Override
            public void onFailure(APIResponse<FriendListResponse> response) {
                // Failure and error both give the listener null, so only the handler can tell them
                // apart.
                listener.onContactsLoaded(null);
                if (responseHandler != null) {
                    responseHandler.onFailure(response);
                }
            }

            @Override
            public void onError(Throwable error) {
                listener.onContactsLoaded(null);
                if (responseHandler != null) {
                    responseHandler.onError(error);
                }
            }
        });
    }

    /**
     * GET v2/friends, whose data is parsed as FriendListResponse.
     */
    private static class FriendListGetRequest extends APIRequest {
        FriendListGetRequest() {
            super(Request.Method.GET, "v2/friends");
        }
    }
}
