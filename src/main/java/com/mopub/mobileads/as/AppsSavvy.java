package com.mopub.mobileads.as;

/**
 * Source of a JSON string that SimpleASInterstitial loads when no adUnitID is supplied.
 */
public interface AppsSavvy {
    public abstract String getJson();
}
