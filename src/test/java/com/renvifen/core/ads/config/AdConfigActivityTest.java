package com.renvifen.core.ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.ads.R;
import com.renvifen.core.ads.datasource.AdDataSource;
import com.renvifen.core.ads.delegate.AdDelegate;
import com.renvifen.core.ads.delegate.RemoveAdsDelegate;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdConfigActivityTest {
    @Test
    public void listsTheConfigsAndStoresTheChosenOne() {
        AdConfig.setAdConfigProvider(new AdConfig.AdConfigProvider() {
            @Override
            public List<String> getConfigNames() {
                return Arrays.asList("goog-free-prod.ad.config.json", "goog-free-test.ad.config.json");
            }

            @Override
            public String getConfigurationJson(String configName) {
                return "{}";
            }
        });
        final String[] stored = {null};
        AdDataSource.getSharedInstance().setCurrentAdConfigString("goog-free-prod.ad.config.json");
        AdDataSource.getSharedInstance().setAdDelegate(new AdDelegate() {
            @Override
            public RemoveAdsDelegate removeAdsDelegateForActivity(Activity activity) {
                return null;
            }

            @Override
            public void setCurrentAdConfigString(String currentAdConfigString) {
                stored[0] = currentAdConfigString;
            }
        });
        AdConfig.getCurrentConfiguration();
        AdConfig.clearCache();
        AdConfig.getCurrentConfiguration();

        AdConfigActivity activity = Robolectric.setupActivity(AdConfigActivity.class);
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("goog-free-prod.ad.config.json", ((TextView) activity.findViewById(R.id.currentConfig)).getText().toString());

        listView.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertEquals("goog-free-test.ad.config.json", stored[0]);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
