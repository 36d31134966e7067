package com.renvifen.core.modules.promo;

/**
 * A promotion shown at the end of a turn (display point 20).
 */
public class PromoMessageEndOfTurn extends PromoMessage {
    @Override
    protected void init(V3PromoMessageDto dto) {
    }
}
