/*
 * Supplies the Applifier app id that AdConfig looks up at SDK start-up.
 */
package com.mopub.mobileads.af;

public interface Applifier {
    String getId();
}
