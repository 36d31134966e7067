/* Stand-in for the Facebook SDK 3.x GraphObject (the SDK is not linked here). */
package com.facebook.model;

public interface GraphObject {
    <T extends GraphObject> GraphObjectList<T> getPropertyAsList(String propertyName, Class<T> graphObjectClass);
}
