/* Stand-in for the Facebook SDK 3.x FacebookRequestError (the SDK is not linked here). */
package com.facebook;

public class FacebookRequestError {
    public String getErrorMessage() {
        return "Facebook is not available";
    }
}
