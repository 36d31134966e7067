package com.renvifen.core.modules.invite.api.v3;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the invite incentives, filled by the answer of the fetch that Application makes.
 */
public class IncentiveManager {
    private static IncentiveManager instance;
    private Incentive smsIncentive;

    private IncentiveManager() {
    }

    public static IncentiveManager getInstance() {
        if (instance == null) {
            instance = new IncentiveManager();
        }
        return instance;
    }

    public void setIncentives(IncentiveGetResponse incentives) {
        smsIncentive = incentives.getSmsIncentive();
    }

    /**
     * Null until the server's answer arrives, or when there is no SMS incentive.
     */
    @Nullable
    public Incentive getSMSIncentive() {
        return smsIncentive;
    }
}
