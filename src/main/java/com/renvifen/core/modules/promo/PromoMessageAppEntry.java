package com.renvifen.core.modules.promo;

/**
 * A promotion shown when the app is opened (display point 10).
 */
public class PromoMessageAppEntry extends PromoMessage {
    @Override
    protected void init(V3PromoMessageDto dto) {
    }
}
