/*
 * Interface for getting a remove-ads delegate per activity and setting the current ad
 * configuration string.
 */
package com.renvifen.core.ads.delegate;

import android.app.Activity;

public interface AdDelegate {

    RemoveAdsDelegate removeAdsDelegateForActivity(Activity activity);

    void setCurrentAdConfigString(String currentAdConfigString);

}
