/* Stand-in for the Facebook SDK 3.x GraphUser (the SDK is not linked here). */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();
}
