/* Stand-in for the Facebook SDK 3.x enum SessionDefaultAudience (the SDK is not linked here). */
package com.facebook;

public enum SessionDefaultAudience {
    EVERYONE
}
