/* Stand-in for the Facebook SDK 3.x FacebookException (the SDK is not linked here). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
