/* Stand-in for the Facebook SDK 3.x GraphObjectList (the SDK is not linked here). */
package com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
}
