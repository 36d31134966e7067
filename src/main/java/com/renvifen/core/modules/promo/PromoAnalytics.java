/*
 * Builds the analytics parameters recorded when a user picks a response on one step of a
 * promotion.
 */
package com.renvifen.core.modules.promo;

import com.cydero.io.StringUtils;
import com.renvifen.core.util.analytics.Params;

import java.util.ArrayList;

public class PromoAnalytics {
    private static final String TAG = PromoAnalytics.class.getCanonicalName();

    /**
     * DisplayType is left out when the step's display type value is not recognised. InitialStep
     * and FinalStep compare by reference against the first and last entries of the message's step
     * list. PromoSteps wraps each step name in double quotes before joining them with commas
     * inside square brackets.
     */
    public static Params getAnalyticsParams(PromoMessage promoMessage, PromoStep promoStep, PromoResponseAction promoResponse) {
        Params params = new Params();
        params.put("ActionClicked", promoResponse.getIosActionName());
        promoResponse.setAnalyticsParameters(params);

        try {
            params.put("DisplayType", PromoStep.DisplayType.fromValue(promoStep.displayType).getIosName());
        } catch (ExceptionPromo exceptionPromo) {}

        PromoStep promoSteps[] = promoMessage.getSteps().toArray(new PromoStep[promoMessage.getSteps().size()]);
        params.put("InitialStep", promoSteps[0] == promoStep);
        params.put("FinalStep", promoSteps[promoSteps.length - 1] == promoStep);
        ArrayList<String> stepNames = new ArrayList<String>();
        for (PromoStep step : promoSteps) {
            stepNames.add("\"" + step.getName() + "\"");
        }
        params.put("PromoSteps", "[" + StringUtils.join(stepNames, ",") + "]");
        params.put("PromoId", promoMessage.getPromoId());
        params.put("Name", promoStep.getName());
        params.put("MessageId", promoMessage.getMessageId());
        return params;
    }
}
