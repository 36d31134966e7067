// Stand-in for the Millennial Media SDK (ad network service; not rebuilt).
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
    public static void initialize(Context context) {
    }

    public static void setBroadcastEvents(boolean enable) {
    }
}
