/*
 * Exposes a single string ID through one read-only accessor.
 */
package com.mopub.mobileads.orphan;

public interface WPub {
    String getId();
}
