package com.renvifen.core.modules.promo;

import com.google.gson.annotations.Expose;

/**
 * One screen of a promotion as the server sends it.
 */
public class V3PromoStepDto {
    @Expose int displayType;
    @Expose String name;
    @Expose String title;
    @Expose String message;
}
