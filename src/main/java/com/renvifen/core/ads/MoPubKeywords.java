/*
 * Builds the keyword string for interstitial requests. Entries are joined by commas, and most take
 * the form key:value. On a Kindle the result looks like "device:kindlefire,<attribution
 * keyword>,version:<bundle name> <version>".
 */
package com.renvifen.core.ads;

import com.cydero.ads.Utils;
import com.renvifen.core.ads.datasource.AdDataSource;

import java.util.ArrayList;

public class MoPubKeywords {

    /**
     * Entries are kept in insertion order, which sets their order in the joined string.
     */
    private ArrayList<String> keywords = new ArrayList<String>();

    public MoPubKeywords(){
        if (AdDataSource.getSharedInstance().isKindle()) {
            add( "device", "kindlefire");
        }
        addFacebook();
        addVersion();
    }

    public void add(String key, String value) {
        keywords.add(key + ":" + value);
    }

    public String toString() {
        return Utils.join(keywords, ",");
    }

    private void addFacebook() {
        String fbAttrId = AdDataSource.getSharedInstance().getFacebookAttributionKeyword();
        // The attribution keyword is added as is, without a key prefix, and is skipped when null.
        if(fbAttrId != null) {
            keywords.add(fbAttrId);
        }
    }

    private void addVersion() {
        AdDataSource instance = AdDataSource.getSharedInstance();
        add( "version", instance.getBundleName() + " " + instance.getVersion() );
    }
}
