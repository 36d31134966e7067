package com.renvifen.core.ads;

/**
 * Facebook install attribution for ad targeting.
 */
public class FacebookProvider {
    /**
     * Null: no Facebook SDK is on hand to give an attribution id, so no keyword is added.
     */
    public static String getFacebookAttributionKeyword() {
        return null;
    }
}
