// Stand-in for the Millennial Media SDK (ad network service; not rebuilt).
package com.millennialmedia.android;

import android.location.Location;

public class MMRequest {
    public static void setUserLocation(Location location) {
    }
}
