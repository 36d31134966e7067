package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;

/**
 * A reward for invites: credit is granted for every incentiveDenominator invites, up to
 * maximumInvitesAllowed invites.
 */
public class Incentive {
    @Expose
    private int maximumInvitesAllowed;
    @Expose
    private int incentiveDenominator;
    @Expose
    private InventoryLineItem credit;

    public int getMaximumInvitesAllowed() {
        return maximumInvitesAllowed;
    }

    public int getIncentiveDenominator() {
        return incentiveDenominator;
    }

    public InventoryLineItem getCredit() {
        return credit;
    }
}
