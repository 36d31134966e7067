/*
 * Holds the ad settings in one eagerly built object reached through getSharedInstance. Each value
 * is a plain field with a getter and setter and no validation or synchronization; until it is set,
 * each field keeps its Java default of false, 0 or null.
 */
package com.renvifen.core.ads.datasource;

import com.renvifen.core.ads.delegate.AdDelegate;

/**
 * The values the ad code reads, filled by AdManager at start.
 */
public class AdDataSource {
    /**
     * Created when the class initializes, so getSharedInstance never returns null and every caller
     * shares this one object.
     */
    private static final AdDataSource sharedInstance = new AdDataSource();

    /**
     * All the boolean flags start false, so ads count as disabled until setAdsEnabled(true) is
     * called.
     */
    private boolean adsEnabled;
    private boolean testMode;
    private boolean debugMode;
    private boolean adsApplifierMuteEnabled;
    /**
     * 0 until setUserId is called.
     */
    private long userId;
    private String facebookId;
    private String facebookAttributionKeyword;
    private boolean kindle;
    /**
     * Written through setRemoveAdsEnabled; this class offers no getter for it.
     */
    private boolean removeAdsEnabled;
    /**
     * Null until setAdDelegate runs, so code that calls getAdDelegate before start-up receives
     * null.
     */
    private AdDelegate adDelegate;
    private String bundleName;
    private String version;
    /**
     * Strings such as this one stay null until their setter runs; nothing here checks their
     * content.
     */
    private String currentAdConfigString;
    private String inferredAdConfigurationName;

    public static AdDataSource getSharedInstance() {
        return sharedInstance;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isAdsApplifierMuteEnabled() {
        return adsApplifierMuteEnabled;
    }

    public void setAdsApplifierMuteEnabled(boolean adsApplifierMuteEnabled) {
        this.adsApplifierMuteEnabled = adsApplifierMuteEnabled;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookAttributionKeyword() {
        return facebookAttributionKeyword;
    }

    public void setFacebookAttributionKeyword(String facebookAttributionKeyword) {
        this.facebookAttributionKeyword = facebookAttributionKeyword;
    }

    public boolean isKindle() {
        return kindle;
    }

    public void setKindle(boolean kindle) {
        this.kindle = kindle;
    }

    public void setRemoveAdsEnabled(boolean removeAdsEnabled) {
        this.removeAdsEnabled = removeAdsEnabled;
    }

    public AdDelegate getAdDelegate() {
        return adDelegate;
    }

    public void setAdDelegate(AdDelegate adDelegate) {
        this.adDelegate = adDelegate;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCurrentAdConfigString() {
        return currentAdConfigString;
    }

    public void setCurrentAdConfigString(String currentAdConfigString) {
        this.currentAdConfigString = currentAdConfigString;
    }

    public String getInferredAdConfigurationName() {
        return inferredAdConfigurationName;
    }

    public void setInferredAdConfigurationName(String inferredAdConfigurationName) {
        this.inferredAdConfigurationName = inferredAdConfigurationName;
    }
}
