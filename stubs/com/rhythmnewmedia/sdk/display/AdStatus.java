// Stand-in for the Rhythm NewMedia SDK (ad network service; not rebuilt).
package com.rhythmnewmedia.sdk.display;

public class AdStatus {
}
