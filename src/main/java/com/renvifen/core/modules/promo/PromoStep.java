/*
 * One dialog screen of a promotion. build checks the display type before copying the DTO's fields,
 * so a bad type fails early. run turns the step into an AlertDialog with one button for each of
 * the message's first three responses. A click logs analytics, then runs that response's action
 * and logs any ExceptionPromo instead of passing it on. load, verify and clear have nothing to do
 * for a dialog step.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.Analytics;

import java.util.List;

import timber.log.Timber;

/**
 * One screen of a promotion: a dialog with the step's title and text and a button for each of the
 * message's responses (at most three).
 */
public class PromoStep {

    public enum DisplayType {
        ALERT(0, "Alert");

        private final int value;
        private final String iosName;

        DisplayType(int value, String iosName) {
            this.value = value;
            this.iosName = iosName;
        }

        /**
         * Searches the enum values in turn. An unknown code throws, so a bad step fails when it is
         * built rather than when it is shown.
         */
        public static DisplayType fromValue(int value) throws ExceptionPromo {
            for (DisplayType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new ExceptionPromo("Invalid DisplayType value " + value);
        }

        public String getIosName() {
            return iosName;
        }
    }

    int displayType;
    private String name;
    private String title;
    private String message;

    public static PromoStep build(PromoMessage message, V3PromoStepDto dto) throws ExceptionPromo {
        // Called only as a check: the result is dropped and the raw int is stored.
        DisplayType.fromValue(dto.displayType);
        PromoStep step = new PromoStep();
        step.displayType = dto.displayType;
        step.name = dto.name;
        step.title = dto.title;
        step.message = dto.message;
        return step;
    }

    public String getName() {
        return name;
    }

    /** A dialog step has nothing to fetch beforehand. */
    public void load() throws ExceptionPromo {
    }

    public void verify() throws ExceptionPromo {
    }

    public void clear() throws ExceptionPromo {
    }

    public void run(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        List<PromoResponseAction> responses = promoMessage.getResponses();
        // AlertDialog has three button slots, so only the first three responses get buttons; with
        // four responses, the fourth is left out.
        for (int i = 0; i < responses.size() && i < 3; i++) {
            final PromoResponseAction response = responses.get(i);
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logged before the action runs, so the press is counted even if the action
                    // then fails.
                    Application.getAnalytics().log(Analytics.MIXPANEL_promo_step,
                            PromoAnalytics.getAnalyticsParams(promoMessage, PromoStep.this, response));
                    try {
                        response.run(activity);
                    } catch (ExceptionPromo e) {
                        Timber.e(e, "Promo response failed");
                    }
                }
            };
            // Responses map in order to the positive, negative and neutral buttons.
            if (i == 0) {
                builder.setPositiveButton(response.label, onClick);
            } else if (i == 1) {
                builder.setNegativeButton(response.label, onClick);
            } else {
                builder.setNeutralButton(response.label, onClick);
            }
        }
        builder.show();
    }
}
