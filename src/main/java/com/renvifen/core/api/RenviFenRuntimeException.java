package com.renvifen.core.api;

public class RenviFenRuntimeException extends RuntimeException {
    public RenviFenRuntimeException(String message) {
        super(message);
    }

    public RenviFenRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public RenviFenRuntimeException(Throwable cause) {
        super(cause);
    }
}
