package com.renvifen.core.modules.promo;

import com.google.gson.annotations.Expose;

/**
 * One answer the player can give to a promotion, as the server sends it.
 */
public class V3PromoResponseDto {
    @Expose int actionType;
    @Expose String label;
    @Expose ActionParams actionParams;

    static class ActionParams {
        @Expose String sku;
    }
}
