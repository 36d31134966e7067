package com.renvifen.core.modules.promo;

/**
 * A promotion that cannot be built, loaded or run.
 */
public class ExceptionPromo extends Exception {
    public ExceptionPromo(String message) {
        super(message);
    }
}
