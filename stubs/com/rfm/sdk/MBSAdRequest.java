// Stand-in for the Rubicon RFM SDK (ad network service; not rebuilt).
package com.rfm.sdk;

import android.location.Location;

public class MBSAdRequest {
    public void setAdDimensionParams(float width, float height) {
    }

    public void setLocation(Location location) {
    }

    public void setMBSParams(String server, String publisherId, String appId) {
    }
}
