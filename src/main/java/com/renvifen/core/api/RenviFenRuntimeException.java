/*
 * Unchecked exception holding only a message, such as a missing response envelope.
 */
package com.renvifen.core.api;

public class RenviFenRuntimeException extends RuntimeException {
    public RenviFenRuntimeException(String message) {
        super(message);
    }
}
