/*
 * Builds the action for one response of a promotion. build picks an implementation from
 * actionType: 0 gives an inline action whose run only reports success, 1 gives a
 * PromoResponseActionIapSale, and any other value throws ExceptionPromo. It then sets the shared
 * type and label before calling the subclass's init. Subclasses parse their own data in init and
 * do their work in run.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;

import com.renvifen.core.util.analytics.Params;

/**
 * What an answer to a promotion does. Action type 0 only closes the promotion, 1 opens a sale.
 */
public abstract class PromoResponseAction {
    /**
     * Indexed by actionType, so the order must match the values build accepts: 0 maps to Dismiss
     * and 1 to IapSale.
     */
    private static final String[] IOS_ACTION_NAMES = {"Dismiss", "IapSale"};

    private int actionType;
    String label;

    public static PromoResponseAction build(PromoMessage message, V3PromoResponseDto dto) throws ExceptionPromo {
        PromoResponseAction action;
        if (dto.actionType == 0) {
            action = new PromoResponseAction() {
                @Override
                protected void init(PromoMessage message, V3PromoResponseDto dto) {
                }

                @Override
                public boolean run(Activity activity) {
                    // Returning true is all this action does; the dialog closes on its own when a
                    // button is pressed.
                    return true;
                }
            };
        } else if (dto.actionType == 1) {
            action = new PromoResponseActionIapSale();
        } else {
            throw new ExceptionPromo("Invalid promo action " + dto.actionType);
        }
        // Set before init, so a subclass's init can already read the type and label.
        action.actionType = dto.actionType;
        action.label = dto.label;
        action.init(message, dto);
        return action;
    }

    protected abstract void init(PromoMessage message, V3PromoResponseDto dto) throws ExceptionPromo;

    /** @return whether the action could be done */
    public abstract boolean run(Activity activity) throws ExceptionPromo;

    public String getIosActionName() {
        return IOS_ACTION_NAMES[actionType];
    }

    /** Adds the action's own analytics keys. */
    public void setAnalyticsParameters(Params params) {
        params.put("ActionLabel", label);
    }
}
