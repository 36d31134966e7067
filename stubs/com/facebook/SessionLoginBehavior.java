/* Stand-in for the Facebook SDK 3.x enum SessionLoginBehavior (the SDK is not linked here). */
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SUPPRESS_SSO
}
