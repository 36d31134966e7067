package com.renvifen.core.modules.promo;

import android.app.Activity;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * The promotions from the server. An app-entry promotion is offered when the app is opened, an
 * end-of-turn one after a turn; each message is shown once (its id is recorded as a LimitedEvent).
 */
public class PromoController {

    public interface SyncCompleteListener {
        void onSyncComplete();
    }

    private static List<PromoMessage> messages = new ArrayList<PromoMessage>();
    private static boolean syncing;
    private static boolean synced;
    private static boolean openBeforeSync;
    private static final List<SyncCompleteListener> syncListeners = new ArrayList<SyncCompleteListener>();
    private static int forcedPromoId = -1;

    private PromoController() {
    }

    /** Fetches the promotions and readies those that build, load and verify. */
    public static void onCreate() {
        syncing = true;
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/promotions") {},
                new TypedAsyncHttpResponseHandler<List<V3PromoMessageDto>>(new TypeToken<APIResponse<List<V3PromoMessageDto>>>() {}) {
                    @Override
                    public void onSuccess(APIResponse<List<V3PromoMessageDto>> response) {
                        List<PromoMessage> loaded = new ArrayList<PromoMessage>();
                        if (response.getData() != null) {
                            for (V3PromoMessageDto dto : response.getData()) {
                                try {
                                    PromoMessage message = PromoMessage.build(dto);
                                    message.load();
                                    message.verify();
                                    loaded.add(message);
                                } catch (ExceptionPromo e) {
                                    Timber.w("Promo %s skipped: %s", dto.messageId, e.getMessage());
                                }
                            }
                        }
                        messages = loaded;
                        syncComplete();
                    }

                    @Override
                    public void onFailure(APIResponse<List<V3PromoMessageDto>> response) {
                        syncComplete();
                    }

                    @Override
                    public void onError(Throwable error) {
                        syncComplete();
                    }
                });
    }

    private static void syncComplete() {
        syncing = false;
        synced = true;
        List<SyncCompleteListener> listeners = new ArrayList<SyncCompleteListener>(syncListeners);
        syncListeners.clear();
        for (SyncCompleteListener listener : listeners) {
            listener.onSyncComplete();
        }
    }

    /** @return true while a sync is pending; the listener is then told when it ends */
    public static boolean shouldBlockForSync(SyncCompleteListener listener) {
        if (syncing) {
            syncListeners.add(listener);
        }
        return syncing;
    }

    /** The promotions that the last sync readied. */
    public static List<PromoMessage> getMessages() {
        return messages;
    }

    /** The next resume shows this promotion, qualified or not. */
    public static void setForceLaunchPromo(int promoId) {
        forcedPromoId = promoId;
    }

    /**
     * Shows an app-entry promotion on an app open; @return whether one was shown. An open that
     * fired before the first sync ended is honoured at the first resume after it.
     */
    public static boolean onResume(BaseActivity activity, boolean fireOpen) {
        if (!synced) {
            openBeforeSync |= fireOpen;
            return false;
        }
        fireOpen |= openBeforeSync;
        openBeforeSync = false;
        return fireOpen && show(PromoMessage.DisplayPoint.APP_ENTRY, activity);
    }

    /** Shows an end-of-turn promotion; @return whether one was shown */
    public static boolean onTurnEnd(Activity activity) {
        return show(PromoMessage.DisplayPoint.END_OF_TURN, activity);
    }

    private static boolean show(PromoMessage.DisplayPoint point, Activity activity) {
        Date now = new Date();
        // The forced promotion goes before those that qualify.
        List<PromoMessage> ordered = new ArrayList<PromoMessage>(messages);
        for (PromoMessage message : messages) {
            if (message.getPromoId() == forcedPromoId) {
                ordered.add(0, message);
            }
        }
        for (PromoMessage message : ordered) {
            try {
                boolean forced = message.getPromoId() == forcedPromoId;
                if (forced || PromoMessage.DisplayPoint.fromValue(message.getDisplayPoint()) == point
                        && message.getState() == PromoMessage.State.VERIFIED
                        && message.qualify(now) == PromoMessage.QualifiedAs.CAN_RUN_NOW) {
                    forcedPromoId = -1;
                    message.runStep(message.getSteps().get(0), activity);
                    LimitedEvent.occur(message.getMessageId());
                    return true;
                }
            } catch (ExceptionPromo e) {
                Timber.e(e, "Promo %s failed", message.getMessageId());
            }
        }
        return false;
    }
}
