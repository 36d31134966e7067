/* Stand-in for the Facebook SDK 3.x AccessTokenSource (the SDK is not linked here). */
package com.facebook;

public enum AccessTokenSource {
}
