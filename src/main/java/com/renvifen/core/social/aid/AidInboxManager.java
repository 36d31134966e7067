/*
 * Holds the player's aid inbox in three shared synchronized lists: received aid that can be
 * accepted, friends' requests for aid, and suggested friends to ask. update fetches the inbox and
 * the suggestions asynchronously, and each handler replaces its lists and posts an
 * AidInboxChangeEvent on the application event bus. Accepting posts request ids to the server and
 * reconciles the per-id results against the accepted list. Sending or asking opens a Facebook
 * invite dialog and, once it returns a request id, reports that id and the recipients to the
 * server. Successful server steps trim the matching list and post the change event again.
 */
package com.renvifen.core.social.aid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.aid.api.AidAcceptPostRequest;
import com.renvifen.core.social.aid.api.AidAcceptPostResponse;
import com.renvifen.core.social.aid.api.AidInboxGetRequest;
import com.renvifen.core.social.aid.api.AidInboxGetResponse;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetRequest;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetResponse;
import com.renvifen.core.social.aid.api.AidRequestPostRequest;
import com.renvifen.core.social.aid.api.AidSendPostRequest;
import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.InboxRequestDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AidInboxManager {

    /**
     * Marker posted on the event bus when the lists change; it carries no data, so subscribers
     * reread the getters.
     */
    public interface AidInboxChangeEvent {
    }

    public interface AcceptAidListener {
        void onComplete(@NotNull List<AcceptedDto> succeeded, @NotNull List<AcceptedDto> failed);
    }

    public interface SendAidListener {
        void onComplete(@NotNull List<RequestedDto> suceeded);
    }

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = AidInboxManager.class.getCanonicalName();

    private static AidInboxManager instance = null;
    /**
     * The getters hand these lists out directly and network callbacks change them, so readers see
     * updates in place; iterating one still needs the list's own lock.
     */
    private List<AcceptedDto> accepted = Collections.synchronizedList(new ArrayList<AcceptedDto>());
    private List<RequestedDto> requested = Collections.synchronizedList(new ArrayList<RequestedDto>());
    private List<SuggestedDto> suggested = Collections.synchronizedList(new ArrayList<SuggestedDto>());

    /**
     * On success both inbox lists are cleared and refilled from the response; a null body or null
     * data leaves them unchanged and posts no event.
     */
    private TypedAsyncHttpResponseHandler<AidInboxGetResponse> inboxHandler = new TypedAsyncHttpResponseHandler<AidInboxGetResponse>(
            new TypeToken<APIResponse<AidInboxGetResponse>>() {
            }) {
        @Override
        public void onSuccess(int httpStatus, APIResponse<AidInboxGetResponse> content) {
            if (content != null && content.getData() != null) {
                accepted.clear();
                requested.clear();
                accepted.addAll(content.getData().getAidReceived());
                requested.addAll(content.getData().getAidRequested());
                postToEventBus();
            }
        }

        @Override
        public void onFailure(APIResponse<AidInboxGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }
    };
    /**
     * Same pattern as the inbox handler, for the suggestions list only.
     */
    private TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse> suggestionsHandler = new TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse>(new TypeToken<APIResponse<AidInboxSuggestionsGetResponse>>() {
    }) {


        @Override
        public void onSuccess(int httpStatus, APIResponse<AidInboxSuggestionsGetResponse> content) {
            if (content != null && content.getData() != null) {
                suggested.clear();
                suggested.addAll(content.getData().getSuggestions());
                postToEventBus();
            }
        }

        @Override
        public void onFailure(APIResponse<AidInboxSuggestionsGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }

    };

    /**
     * Creating the instance starts both inbox fetches, so the lists stay empty until those
     * requests return.
     */
    private AidInboxManager() {
        this.update();
    }

    public static AidInboxManager getInstance() {
        if (instance == null) {
            instance = new AidInboxManager();
        }
        return instance;
    }

    public List<AcceptedDto> getAccepted() {
        return accepted;
    }

    public List<RequestedDto> getRequested() {
        return requested;
    }

    /**
     * The two requests run independently and may finish in either order; each posts its own change
     * event.
     */
    public void update() {
        APIAsyncClient.run(new AidInboxGetRequest(), inboxHandler);
        APIAsyncClient.run(new AidInboxSuggestionsGetRequest(), suggestionsHandler);
    }

    public void postToEventBus() {
        Application.getEventBus().post(new AidInboxChangeEvent() {
        });
    }

    /**
     * Counts received aid plus friends' requests; suggestions are not included.
     */
    public int getRequestCount() {
        return accepted.size() + requested.size();
    }

    /**
     * Accepts the given items and tells the caller's listener first. If at least one item was
     * accepted, it then opens an invite dialog sending the thank-you message to the senders of
     * those items. The server result of the thank-you goes to the shared default handler and is
     * not reported to the caller.
     */
    public void acceptAndThank(final Activity activity, @Nullable final AcceptAidListener listener, AcceptedDto... requests) {
        acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(@NotNull List<AcceptedDto> succeeded, @NotNull List<AcceptedDto> failed) {
                if (listener != null) {
                    listener.onComplete(succeeded, failed);
                }

                if (!succeeded.isEmpty()) {
                    String message = Settings.getMutableString(R.string.facebook_aid_thank_message);
                    sendAid(activity, message, DefaultHttpResponseHandler.INSTANCE, getFacebookIds(succeeded));
                }
            }
        }, requests);
    }

    /**
     * With no items the listener is called immediately with two empty lists, and no request, toast
     * or event follows. Otherwise the server replies with one result per request id. Each id is
     * matched against the current accepted list, so an item already gone from that list counts as
     * neither succeeded nor failed.
     */
    public void acceptAid(final AcceptAidListener listener, AcceptedDto... requests) {
        if (requests.length == 0) {
            listener.onComplete(new ArrayList<AcceptedDto>(), new ArrayList<AcceptedDto>());
        } else {
            APIAsyncClient.run(new AidAcceptPostRequest(getRequestIds(Arrays.asList(requests))),
                    new TypedAsyncHttpResponseHandler<AidAcceptPostResponse>(new TypeToken<APIResponse<AidAcceptPostResponse>>() {
                    }.getType()) {

                        @Override
                        public void onSuccess(int httpStatus, APIResponse<AidAcceptPostResponse> content) {
                            if (content != null && content.getData() != null) {
                                Map<String, AcceptResponseDto> results = content.getData().getResults();

                                List<AcceptedDto> succeeded = new ArrayList<AcceptedDto>();
                                List<AcceptedDto> failed = new ArrayList<AcceptedDto>();

                                String errorMessage = null;

                                // Successes are removed from accepted as they are found, while
                                // failures stay in it. Only the last failure's error message is
                                // kept.
                                for (final Map.Entry<String, AcceptResponseDto> entry : results.entrySet()) {
                                    AcceptedDto request = FP.find(new Predicate<AcceptedDto>() {
                                        @Override
                                        public boolean apply(AcceptedDto candidate) {
                                            return candidate.getFacebookRequestId().equals(entry.getKey());
                                        }
                                    }, accepted);

                                    if (entry.getValue().isSuccess()) {
                                        if (request != null) {
                                            succeeded.add(request);
                                            accepted.remove(request);
                                        }
                                    } else {
                                        if (request != null) {
                                            failed.add(request);
                                        }
                                        errorMessage = entry.getValue().getError().getMessage();
                                    }
                                }

                                String successMessage = null;

                                // Example: two successes and one failure with message M give a
                                // toast of the aid_accepted_toast text formatted with 2, a
                                // newline, then M. If every result fails, the toast is just the
                                // last message.
                                if (!succeeded.isEmpty()) {
                                    successMessage = Application.getContext().getString(R.string.aid_accepted_toast, succeeded.size());
                                }

                                if (errorMessage != null) {
                                    if (successMessage != null) {
                                        successMessage += "\n" + errorMessage;
                                    } else {
                                        successMessage = errorMessage;
                                    }
                                }

                                SafeToast.show(successMessage, Toast.LENGTH_SHORT);

                                // The listener and the change event fire only on this path; a
                                // response without data notifies no one.
                                if (listener != null) {
                                    listener.onComplete(succeeded, failed);
                                }
                                postToEventBus();
                            }
                        }
                    });
        }
    }

    /**
     * Sends aid through an invite dialog to the friends behind the given requests. Once the server
     * records the send, every given request is reported as completed and removed from requested,
     * whichever recipients the dialog actually kept.
     */
    public void helpAndAsk(final Activity activity, @Nullable final SendAidListener listener, final RequestedDto... requests) {
        String message = String.format(Settings.getMutableString(R.string.facebook_aid_sent_message_x), Config.GAME_NAME);
        DefaultHttpResponseHandler responseHandler = new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int httpStatus, @Nullable String content) {
                if (listener != null) {
                    listener.onComplete(Arrays.asList(requests));
                }
                requested.removeAll(Arrays.asList(requests));
                postToEventBus();
            }
        };

        sendAid(activity, message, responseHandler, getFacebookIds(Arrays.asList(requests)));
    }

    /**
     * Accepts a snapshot of every item in accepted, then uses one dialog to send aid to the
     * senders of the accepted items and to everyone in requested. With an empty accepted list,
     * acceptAid answers at once, and the send still goes out if requested is non-empty.
     */
    public void respondToAll(final Activity activity, @Nullable final AcceptAidListener acceptListener, @Nullable final SendAidListener sendListener) {
        acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(@NotNull final List<AcceptedDto> successes, @NotNull List<AcceptedDto> failures) {
                if (acceptListener != null) {
                    acceptListener.onComplete(successes, failures);
                }

                String message = String.format(Settings.getMutableString(R.string.facebook_aid_sent_message_x), Config.GAME_NAME);
                List<InboxRequestDto> receipients = new ArrayList<InboxRequestDto>();
                receipients.addAll(successes);
                receipients.addAll(requested);

                if (!receipients.isEmpty()) {
                    sendAid(activity, message, new DefaultHttpResponseHandler() {
                        @Override
                        public void onSuccess(int httpStatus, @Nullable String content) {
                            if (sendListener != null) {
                                // The listener receives the live requested list, which is cleared
                                // right after the call returns, so a listener that keeps it must
                                // copy it first.
                                sendListener.onComplete(requested);
                            }
                            requested.clear();
                            postToEventBus();
                        }
                    }, getFacebookIds(receipients));
                }
            }
        }, accepted.toArray(new AcceptedDto[accepted.size()]));
    }

    /**
     * Facebook ids are joined with commas for the dialog. The server is told only when the dialog
     * returns a request id and at least one recipient, and it gets the dialog's recipients, not
     * the ids passed in. A dialog failure does nothing, and the handler is not called.
     */
    private void sendAid(Activity activity, String message, final DefaultHttpResponseHandler handler, final String... facebookIds) {
        FacebookHelper.getInstance().invite(activity, StringUtils.join(facebookIds, ","), message, new Inviting.ParsedOnInviteSuccessListener() {
            @Override
            public void onInviteSuccess(String requestId, List<String> recipients) {
                if (requestId != null && !recipients.isEmpty()) {
                    APIAsyncClient.run(new AidSendPostRequest(requestId, recipients.toArray(new String[recipients.size()])), handler);
                }
            }
        }, new Inviting.OnInviteFailureListener() {
            @Override
            public void onInviteFailure() {

            }
        });
    }


    /**
     * Asks the given suggested friends for aid; after the server records the request, they are
     * removed from suggested.
     */
    public void requestAid(final Activity activity, final SuggestedDto... suggestions) {
        String message = String.format(Settings.getMutableString(R.string.facebook_aid_request_message), Config.GAME_NAME);
        DefaultHttpResponseHandler responseHandler = new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int httpStatus, @Nullable String content) {
                suggested.removeAll(Arrays.asList(suggestions));
                postToEventBus();
            }
        };
        requestAid(activity, message, responseHandler, getFacebookIds(Arrays.asList(suggestions)));
    }

    /**
     * Unlike sendAid, this reads the request id from the dialog's result bundle under "request"
     * and reports the original facebookIds rather than a recipient list from the dialog. The
     * server call is made without checking that id.
     */
    private void requestAid(final Activity activity, String message, final DefaultHttpResponseHandler responseHandler, final String... facebookIds) {
        FacebookHelper.getInstance().invite(activity, StringUtils.join(facebookIds, ","), message, new Inviting.OnInviteSuccessListener() {
            @Override
            public void onInviteSuccess(Bundle result) {
                String requestId = result.getString("request");
                APIAsyncClient.run(new AidRequestPostRequest(requestId, facebookIds), responseHandler);
            }
        }, new Inviting.OnInviteFailureListener() {
            @Override
            public void onInviteFailure() {

            }
        });
    }

    public List<SuggestedDto> getSuggested() {
        return suggested;
    }


    /**
     * Maps each item to its Facebook user id in order; the result addresses the invite dialogs.
     */
    private <T extends InboxRequestDto> String[] getFacebookIds(List<T> requests) {
        return getFacebookIdList(requests).toArray(new String[requests.size()]);
    }

    /**
     * Maps each item to its Facebook request id, the same value acceptAid matches against the keys
     * of the server's results.
     */
    private <T extends AcceptedDto> String[] getRequestIds(List<T> requests) {
        return getRequestIdList(requests).toArray(new String[requests.size()]);
    }

    private <T extends InboxRequestDto> List<String> getFacebookIdList(List<T> requests) {
        return FP.map(new Function<T, String>() {
            @Override
            public @NotNull String evaluate(@NotNull T request) {
                return request.getFacebookId();
            }
        }, requests);
    }

    private <T extends AcceptedDto> List<String> getRequestIdList(List<T> requests) {
        return FP.map(new Function<T, String>() {
            @Override
            public @NotNull String evaluate(@NotNull T request) {
                return request.getFacebookRequestId();
            }
        }, requests);
    }
}
