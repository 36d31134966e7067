/* Stand-in for the Facebook SDK 3.x enum SessionState (the SDK is not linked here). */
package com.facebook;

public enum SessionState {
    CLOSED_LOGIN_FAILED, OPENED, OPENED_TOKEN_UPDATED
}
