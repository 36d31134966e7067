package com.renvifen.core.modules.invite.api.v3;

import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the invite incentives, fetched from the server when first asked for.
 */
public class IncentiveManager {
    private static IncentiveManager instance;
    private Incentive smsIncentive;

    private IncentiveManager() {
        APIAsyncClient.run(new IncentiveGetRequest(), new TypedAsyncHttpResponseHandler<IncentiveGetResponse>(IncentiveGetResponse.TYPE) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<IncentiveGetResponse> content) {
                smsIncentive = content.getData().getSmsIncentive();
            }
        });
    }

    public static IncentiveManager getInstance() {
        if (instance == null) {
            instance = new IncentiveManager();
        }
        return instance;
    }

    /**
     * Null until the server's answer arrives, or when there is no SMS incentive.
     */
    @Nullable
    public Incentive getSMSIncentive() {
        return smsIncentive;
    }
}
