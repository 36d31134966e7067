package com.renvifen.core.modules.promo;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

/**
 * A promotion as the server sends it. The package lists are comma-separated package names.
 */
public class V3PromoMessageDto {
    @Expose int displayPoint;
    @Expose String campaignName;
    @Expose Date expirationDate;
    @Expose String messageId;
    @Expose int minimumWaitHours;
    @Expose int minimumWaitOpens;
    @Expose int minimumWaitTurns;
    @Expose Date modifiedDate;
    @Expose int promoId;
    @Expose Date scheduledDate;
    @Expose Date sentDate;
    @Expose List<V3PromoStepDto> steps;
    @Expose List<V3PromoResponseDto> responses;
    @Expose String appExclusionList;
    @Expose String appInclusionList;
}
