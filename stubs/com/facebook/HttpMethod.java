/* Stand-in for the Facebook SDK 3.x enum HttpMethod (the SDK is not linked here). */
package com.facebook;

public enum HttpMethod {
    GET
}
