/*
 * The answer body of the incentives fetch, parsed through TYPE out of the APIResponse wrapper.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;

/**
 * The invite incentives on offer.
 */
public class IncentiveGetResponse {
    /**
     * Keeps the full generic type for parsing, which a plain class literal would lose to erasure.
     */
    public static final TypeToken<APIResponse<IncentiveGetResponse>> TYPE = new TypeToken<APIResponse<IncentiveGetResponse>>() {
    };

    @Expose
    private Incentive smsIncentive;

    public Incentive getSmsIncentive() {
        return smsIncentive;
    }
}
