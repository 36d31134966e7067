package com.renvifen.core.ads.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cydero.robotilities.BaseActivityLifecycleCallbacks;
import com.renvifen.core.ads.datasource.AdDataSource;
import com.renvifen.core.ads.delegate.AdDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Static registry of named ad configurations. It loads JSON through an AdConfigProvider and tracks
 * which configuration is current. It caches parsed JSON by name, resolved imports by JSONObject,
 * and config proxies by configuration name and then interface.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class AdConfig {
    private static Context context;
    private static Map<String, JSONObject> adConfigurationNameToAdConfigurationMap = new HashMap<String, JSONObject>();
    private static List<String> adConfigurationNameList;
    private static Map<String, Map<Class<?>, Object>> configProxyCache = new HashMap<>();

    private static String currentAdConfigurationName;
    private static AdConfigProvider adConfigProvider = new AssetsAdConfigProvider();
    private static Map<JSONObject, JSONObject[]> importsConfigCache = new HashMap<>();


    // Only the first call stores a context; later calls are ignored. A resume listener is
    // registered only if an Application can be reached from the given context.
    public static void setContext(Context c) {
        if (context == null) {
            context = c;

            Application application = null;
            if (c instanceof Application) {
                application = (Application) c;
            } else {
                Context apContext = c.getApplicationContext();
                if (apContext instanceof Application) {
                    application = (Application) apContext;
                }
            }

            if (application != null) {
                application.registerActivityLifecycleCallbacks(new BaseActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Each resumed activity replaces the stored context with the application
                        // context, so the field stops holding the context first passed in.
                        context = activity.getApplicationContext();
                    }
                });
            }
        }
    }

    // Configurations already parsed and cached stay in place; only names not yet cached are read
    // through the new provider.
    public static void setAdConfigProvider(@NotNull AdConfigProvider provider) {
        adConfigProvider = provider;
    }

    // Returns the live list, not a copy, and it stays null until getCurrentConfiguration gets past
    // its cached fast path. The activity indexes this list by adapter position.
    public static List<String> getAdConfigurationNameList() {
        return adConfigurationNameList;
    }

    // A JSON syntax error is rethrown as a RuntimeException. A null string or any other failure
    // yields null and caches nothing, so the next call asks the provider again.
    @Nullable
    static JSONObject getAdConfigJson(String configName) {
        if (configName == null)
            return null;

        if (adConfigurationNameToAdConfigurationMap.containsKey(configName))
            return adConfigurationNameToAdConfigurationMap.get(configName);
        JSONObject adConfigJson;
        try {
            String adConfigJsonString = adConfigProvider.getConfigurationJson(configName);
            if (adConfigJsonString != null) {
                adConfigJson = new JSONObject(adConfigJsonString);
                adConfigurationNameToAdConfigurationMap.put(configName, adConfigJson);
            }
        } catch (JSONException e) {
            throw new RuntimeException("Could not parse configuration JSON (" + configName + "). Check its syntax.");
        } catch (Exception e) {
            Timber.e(e, "AdConfig initialize exception: no JSON file for configuration " + currentAdConfigurationName);
        }

        return adConfigurationNameToAdConfigurationMap.get(configName);
    }

    // The cache is looked up under the current name before getCurrentConfiguration may change it.
    // A null return is never cached, so a later call retries once a configuration exists.
    public static <T> T get(Class<T> configContract) {
        // First, find the cache of configs that have been created so far for
        // this config name.
        Map<Class<?>, Object> cache = configProxyCache.get(currentAdConfigurationName);
        if (cache == null) {
            cache = new HashMap<>();
            configProxyCache.put(currentAdConfigurationName, cache);
        }

        // Now, if the T that's been requested already has been returned,
        // return the cached version.
        Object cachedConfig = cache.get(configContract);
        if (cachedConfig != null) {
            return (T) cachedConfig;
        }

        JSONObject currentConfiguration = getCurrentConfiguration();
        if (currentConfiguration == null) {
            // Since we don't have a valid config for this config name, don't
            // try to create T, since we don't have anything to back that up.
            // Don't cache it.
            return null;
        }

        // T wasn't in the cache, so create it (via reflection) and cache it.
        JSONObject[] importedConfigs = getImportedJsonConfigurations(currentConfiguration);
        T config = AdConfigFactory.createConfigObject(configContract, currentConfiguration, importedConfigs);
        cache.put(configContract, config);
        return config;
    }

    /**
     * Given some AdConfig json, look up any configs that the eventual json
     * config is importing, and then return the JSONObjects that those import
     * objects represent.
     *
     * @param configuration json configuration object to parse
     * @return json objects represented by the import keyword in the top part
     * of the tree
     */
    @Nullable
    private static JSONObject[] getImportedJsonConfigurations(JSONObject configuration) {
        // First check to see we've already done this work for this configuration
        if (importsConfigCache.containsKey(configuration)) {
            return importsConfigCache.get(configuration);
        }

        // Imports are listed by config name under the "*" key at the root.
        //
        // Legal example:
        //
        // {
        //    "*": [
        //      "interstitial_test_config_3",
        //      "interstitial_test_config_4"
        //    ],
        //    "interstitial_test": {
        //      "num_seconds_to_precache_new_ad_after": 60
        //    },
        //    "interstitial_test_pageload": {
        //      "num_seconds_to_precache_new_ad_after": 3
        //    }
        // }
        if (!configuration.has("*")) {
            importsConfigCache.put(configuration, null);
            return null;
        }

        // There was a valid import statement, so we'll try to import the
        // configs that have been requested.
        JSONObject[] importedConfigs;
        // Imports are read straight from the provider, not through getAdConfigJson, so they are
        // not added to the name cache. A "*" inside an imported config is not followed.
        try {
            JSONArray importedJsonConfigNames = configuration.getJSONArray("*");
            importedConfigs = new JSONObject[importedJsonConfigNames.length()];
            for (int i = 0; i < importedJsonConfigNames.length(); i++) {
                String configName = importedJsonConfigNames.getString(i);
                String configurationJson = adConfigProvider.getConfigurationJson(configName);
                importedConfigs[i] = new JSONObject(configurationJson);
            }
        } catch (Exception e) {
            // If anything went wrong trying to process the import section of
            // the ad config, skip it.
            Timber.e(e, "Ad config import is invalid: %s", configuration);
            // One bad import drops every import for this configuration. The null is cached, so it
            // is not retried until clearCache.
            importsConfigCache.put(configuration, null);
            return null;
        }

        // So if we got here, we were able to import the configs that have
        // been requested. Cache that work, and return the result.
        importsConfigCache.put(configuration, importedConfigs);
        return importedConfigs;
    }

    // The fast path returns when the current name is already loaded. Otherwise the name is
    // resolved in order: the explicit string, then the inferred name if it is listed, then the
    // first listed name. Returns null when no name is set and nothing is listed.
    @Nullable
    public static JSONObject getCurrentConfiguration() {
        JSONObject adConfiguration = getAdConfigJson(currentAdConfigurationName);
        if (adConfiguration != null) {
            return adConfiguration;
        }

        try {
            adConfigurationNameList = adConfigProvider.getConfigNames();
            // Copied so the add below works even when the provider returns a fixed-size list, as
            // Arrays.asList does.
            adConfigurationNameList = new ArrayList<>(adConfigurationNameList);
        } catch (IOException e) {
            adConfigurationNameList = new ArrayList<>();
        }

        currentAdConfigurationName = AdDataSource.getSharedInstance().getCurrentAdConfigString();

        // If the current config string is empty, try the inferred config name.
        if (TextUtils.isEmpty(currentAdConfigurationName)) {
            if (adConfigurationNameList.isEmpty()) {
                return null;
            }

            String inferredName = AdDataSource.getSharedInstance().getInferredAdConfigurationName();
            if (adConfigurationNameList.contains(inferredName)) {
                currentAdConfigurationName = inferredName;
            } else {
                // No usable configuration name; fall back to the first one listed.
                currentAdConfigurationName = adConfigurationNameList.get(0);
                Timber.w("NO INFERRED CONFIGURATION NAME. Using first one on list: %s. This could be dangerous!", currentAdConfigurationName);
            }
        } else if (!adConfigurationNameList.contains(currentAdConfigurationName)) {
            Timber.e("AdConfig initialize exception: no JSON file for configuration %s", currentAdConfigurationName);
            // An unknown explicit name is still added to the list so it appears in the picker;
            // loading it may still yield null.
            adConfigurationNameList.add(currentAdConfigurationName);
        }

        adConfiguration = getAdConfigJson(currentAdConfigurationName);
        return adConfiguration;
    }

    public static void setCurrentConfigurationAndRestart(String newCurrentAdConfigString) {
        AdDelegate adDelegate = AdDataSource.getSharedInstance().getAdDelegate();
        if (adDelegate != null) {
            adDelegate.setCurrentAdConfigString(newCurrentAdConfigString);
        }

        // Nothing after this line runs. Without a delegate the process is still killed and the new
        // name is not stored.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getCurrentAdConfigurationName() {
        return currentAdConfigurationName;
    }

    public static boolean configurationSpecifiesShouldPrecacheNextAdForNetworkWithClassName(InterstitialPrecacher adProvider, String networkClassName) {
        List<String> adNetworkList = adProvider.getNextAdPrecacheNetworkClassNames();

        return adNetworkList.contains(networkClassName);
    }

    // The next get or getCurrentConfiguration resolves the name and reloads everything. Interfaces
    // already verified by AdConfigFactory stay recorded.
    public static void clearCache() {
        if (adConfigurationNameList != null) {
            adConfigurationNameList.clear();
        }
        adConfigurationNameToAdConfigurationMap.clear();
        configProxyCache.clear();
        importsConfigCache.clear();
        currentAdConfigurationName = null;
    }

    // Configuration names are the file names under assets/adconfigs.
    public static class AssetsAdConfigProvider implements AdConfigProvider {
        public static final String CONFIG_FOLDER = "adconfigs";

        @Override
        public List<String> getConfigNames() throws IOException {
            // setContext must have run before names can be listed.
            if (context == null) {
                throw new NullPointerException("AdConfig has context");
            }

            AssetManager assets = context.getAssets();
            List<String> rootFolderItems = Arrays.asList(assets.list(""));
            if (!rootFolderItems.contains(CONFIG_FOLDER)) {
                throw new IllegalStateException("Could not find '" + CONFIG_FOLDER + "' folder. List of assets: " + rootFolderItems);
            }

            return Arrays.asList(assets.list(CONFIG_FOLDER));
        }

        @Override
        public String getConfigurationJson(String configName) {
            try (InputStream jsonStream = getStream(configName);
                 BufferedReader buf = new BufferedReader(new InputStreamReader(jsonStream))) {

                String readLine;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line terminators, so each line gets "\n" back to keep the text's
                // line structure.
                while ((readLine = buf.readLine()) != null) {
                    stringBuilder.append(readLine).append("\n");
                }

                return stringBuilder.toString();
            } catch (IOException e) {
                // A missing or unreadable asset returns null, which getAdConfigJson treats as "no
                // configuration".
                e.printStackTrace();
            }

            return null;
        }

        private InputStream getStream(String configName) throws IOException {
            return context.getAssets().open(CONFIG_FOLDER + "/" + configName);
        }
    }

    // getConfigurationJson returns null when a configuration can't be read. An IOException from
    // getConfigNames leaves the name list empty.
    public interface AdConfigProvider {
        List<String> getConfigNames() throws IOException;

        String getConfigurationJson(String configName);
    }
}
