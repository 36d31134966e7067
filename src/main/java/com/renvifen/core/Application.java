/*
 * Process-wide Android Application base that also acts as a static service locator for the rest of
 * the app. onCreate stores the instance and context in statics, sets up config, the game context,
 * flow and push, then posts a delayed task for the network-dependent work. The static getters such
 * as getContext, getStorage and getFormatForStringResource therefore only work after onCreate has
 * run. Most instance methods are hooks with default or lazily created implementations that
 * game-specific subclasses can override, and getKey must be supplied by every subclass.
 */
package com.renvifen.core;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonElement;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.bridge.log.BridgeMessageLogEventCategory;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.banner.BannerAdLogEventCategory;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventCategory;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.datasources.CommodityDisplayDataSource;
import com.renvifen.core.inventory.datasources.ZeroCommodityDisplayDataSource;
import com.renvifen.core.modules.achievements.GameAchievementActionListener;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.invite.api.v3.IncentiveGetRequest;
import com.renvifen.core.modules.invite.api.v3.IncentiveGetResponse;
import com.renvifen.core.modules.invite.api.v3.IncentiveManager;
import com.renvifen.core.modules.notification.LocalNotificationProcessor;
import com.renvifen.core.modules.notification.model.ScheduledNotification;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerLevelMetaData;
import com.renvifen.core.modules.stats.v3.Stats;
import com.renvifen.core.modules.tournaments.datasource.LevelBadgeDrawableDataSource;
import com.renvifen.core.modules.tournaments.datasource.ZeroLevelBadgeDrawableDataSource;
import com.renvifen.core.purchasing.api.DefaultCommodityParser;
import com.renvifen.core.push.PushController;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.storage.StorageProxy;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringProcessor;
import com.renvifen.core.util.abtesting.ABTestManager;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.log.AnalyticsLogEventCategory;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.util.log.AndroidLogger;
import com.renvifen.unity.NoOpUnityPlayer;
import com.renvifen.unity.UnityPlayerWrapper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public abstract class Application extends android.app.Application {

    /**
     * Set in onCreate; getStorage dereferences it, so it must not be called before the Application
     * is created.
     */
    protected static Application instance;
    protected static Context applicationContext;
    protected static Analytics analytics;
    /**
     * Defaults to a no-op wrapper, so getUnityPlayer returns a usable object even when no Unity
     * player is assigned.
     */
    protected static UnityPlayerWrapper unityPlayerWrapper = new NoOpUnityPlayer();
    /**
     * Created while the Application is constructed, which is on the main thread, so everything
     * posted to it runs on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * Set only in the incentive success callback; it lets getIncentives skip the request once
     * incentives have loaded.
     */
    private boolean haveIncentives;

    /**
     * Static and built once, so every Application instance and caller shares the same list object.
     */
    private static List<LogEventCategory> logEventCategoryList;

    private static EventBus sEventBus;

    /**
     * One-shot handoff slot: setDeepLink fills it and getAndNullifyDeepLink empties it on read.
     */
    private static DeepLink deepLink = null;
    private static Intent redirectIntent = null;

    /**
     * The resource text becomes a MessageFormat pattern, so braces such as {0} are placeholders
     * and single quotes follow MessageFormat quoting rules. It depends on applicationContext, so
     * it needs onCreate to have run.
     */
    public static MessageFormat getFormatForStringResource(final int resourceId) {
        return new MessageFormat(getContext().getString(resourceId));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Config.DEBUG) {
            Timber.plant(new AndroidLogger());
        }

        // Statics are assigned before any other setup, because the calls below and the delayed
        // task may reach back through getContext or getInstance.
        instance = this;
        applicationContext = getApplicationContext();
        AdConfig.setContext(this);
        Config.initialize(this);
        GameContext.getInstance().setApi(Config.API_VERSION, Config.GAME.toLowerString());
        FlowManager.init(R.string.nuf_flow_class_name);
        PushController.start();
        JavaBridge.getSharedBridge();
        // Runs about 100 ms later on the main thread, after onCreate has returned. Config loading,
        // promo and user data, analytics creation and the incentive request all happen there
        // instead of during startup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().load(true);
                // Promo and user population run only for a device that already has stored
                // credentials; getIncentives checks the same condition itself.
                if (Preferences.haveCredentials()) {
                    PromoController.onCreate();
                    UserController.populateUserDataForDeviceUser(null);
                }
                getAnalytics();
                getIncentives();
            }
        }, 100);
        if (Config.MEMORY_PROFILE) {
            // Appends native heap statistics to a file on external storage once a second
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + "/" + Config.BUNDLE.name());
                    dir.mkdirs();
                    final File file = new File(dir, "heap-profile.txt");
                    // The sampling thread only sleeps and posts, so each file append happens on
                    // the main thread through the handler. Each line holds the epoch milliseconds
                    // followed by native heap size, free size and allocated size, separated by
                    // commas.
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop goes on to the next
                            // sample.
                            Timber.e(e, "Interrupted");
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Opened in append mode, so samples from earlier runs stay in
                                    // the file.
                                    FileOutputStream f = new FileOutputStream(file, true);
                                    PrintWriter pw = new PrintWriter(f);
                                    pw.println(new Date().getTime() + "," + Debug.getNativeHeapSize() + ","
                                            + Debug.getNativeHeapFreeSize() + "," + Debug.getNativeHeapAllocatedSize());
                                    pw.flush();
                                    pw.close();
                                    f.close();
                                } catch (FileNotFoundException e) {
                                    Timber.e(e, "Exception writing memory usage");
                                } catch (IOException e) {
                                    Timber.e(e, "Exception writing memory usage");
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Any Android version that fires this method (otherwise ONLY onTrimMemory(int)) will not use some of the lower event methods
     * such as TRIM_MEMORY_UI_HIDDEN or other more granular events
     */
    @Override
    public void onLowMemory() {
        // Old platforms get the full storage trim here, because the onTrimMemory path below
        // returns early on them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //trim storage as onTrimMemory would at TRIM_MEMORY_COMPLETE
            getStorage().onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Returns early below ICE_CREAM_SANDWICH so those versions trim only through onLowMemory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        // TRIM_MEMORY_BACKGROUND is 40, so only MODERATE (60) and COMPLETE (80) trim storage.
        // UI_HIDDEN (20), BACKGROUND itself and the RUNNING_* levels do nothing.
        if (level > ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            //internally calls on low memory
            getStorage().onLowMemory();
        }
    }

    public void getIncentives() {
        // Returning without setting the flag means a later call, once credentials exist, still
        // sends the request.
        if (!Preferences.haveCredentials()) {
            Timber.d("Deferring incentive request until we have credentials");
            return;
        } else if (haveIncentives) {
            // you have the incentives sir
            return;
        }
        // The answer fills the IncentiveManager. A failed request leaves the flag false, so the
        // next call asks again. Calls made before the first success each send a request.
        APIAsyncClient.run(new IncentiveGetRequest(), new TypedAsyncHttpResponseHandler<IncentiveGetResponse>(IncentiveGetResponse.TYPE) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<IncentiveGetResponse> content) {
                // The flag is set before the data is stored, and both happen only on success.
                haveIncentives = true;
                IncentiveManager.getInstance().setIncentives(content.getData());
            }
        });
    }


    public static Context getContext() {
        return applicationContext;
    }

    public static Resources getRes() {
        return Application.getContext().getResources();
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Created on first call; onCreate's delayed task makes that call early so later callers find
     * it ready.
     */
    public static Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }


    public static IStorage getStorage() {
        // Reads the subclass key on every call and passes it to StorageProxy together with the
        // application context.
        return StorageProxy.getInstance(Application.getContext(), Application.getInstance().getKey());
    }

    public static void setDeepLink(final DeepLink value) {
        deepLink = value;
    }

    /**
     * Returns the stored link once; a second call returns null until setDeepLink is called again.
     */
    public static DeepLink getAndNullifyDeepLink() {
        DeepLink rtn = deepLink;
        deepLink = null;
        return rtn;
    }

    @Nullable
    public static Intent takeRedirectIntent() {
        Intent rtn = redirectIntent;
        redirectIntent = null;
        return rtn;
    }

    public static UnityPlayerWrapper getUnityPlayer() {
        return unityPlayerWrapper;
    }

    /**
     * @return The key used to open the app's storage
     */
    public abstract String getKey();

    /**
     * Each call returns a new ABTestManager, so callers do not share manager state through this
     * method.
     */
    public ABTestManager getABTestManager() {
        return new ABTestManager();
    }

    public Map<String, String> getAppSettings() {
        return new HashMap<String, String>();
    }

    public StringProcessor getStringProcessor() {
        // Built fresh on each call. The string overload does a literal, non-regex replace of every
        // "$GameName"; for example "Play $GameName!" becomes "Play " followed by Config.GAME_NAME
        // and "!". The resource overload does no substitution.
        return new StringProcessor() {
            @Override
            public String process(final String string) {
                return string.replace("$GameName", Config.GAME_NAME);
            }

            @Override
            public String process(final int resource) {
                return getContext().getString(resource);
            }
        };
    }

    @NotNull
    public GameAchievementActionListener getGameAchievementActionListener() {
        // Default listener claims no achievement for the game and performs no action.
        return new GameAchievementActionListener() {

            @Override
            public void doAchievementAction(@NotNull final Activity activity, final AchievementWithProgressDto achievement) {

            }

            @Override
            public boolean isHandledByGame(final AchievementWithProgressDto achievement) {
                return false;
            }
        };
    }

    @Nullable
    public Stats.GameSpecificStats getStatsForJson(final JsonElement root) {
        // Null signals that the game adds no specific stats for this JSON.
        return null;
    }

    public LocalNotificationProcessor getLocalNotificationProcessor() {
        return new LocalNotificationProcessor() {
            @Override
            public NotificationCompat.Builder process(final NotificationCompat.Builder builder, final ScheduledNotification notification) {
                return builder;
            }
        };
    }

    @Nullable
    public BaseFragment getFragmentInstance(Class<? extends BaseFragment> clazz) {
        BaseFragment instanceToReturn = null;
        try {
            Constructor<? extends BaseFragment> ctor = clazz.getConstructor();
            if (null != ctor) {
                instanceToReturn = ctor.newInstance();
            }
        } catch (NoSuchMethodException e) {
            Timber.e(e, "NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "InvocationTargetException");
        } catch (InstantiationException e) {
            Timber.e(e, "InstantiationException");
        } catch (IllegalAccessException e) {
            Timber.e(e, "IllegalAccessException");
        }

        return instanceToReturn;
    }

    public List<String> getKnownSkinDomains() {
        return new ArrayList<>();
    }

    @Nullable
    public Class<? extends Activity> resolveIntent(Intents.Builder builder) {
        return null;
    }

    private StoreCommodityParser storeCommodityParser;
    private CommodityDisplayDataSource commodityDisplayDataSource;
    private LevelBadgeDrawableDataSource levelBadgeDrawableDataSource;

    @NotNull
    public StoreCommodityParser getStoreCommodityParser() {
        if (storeCommodityParser == null) {
            storeCommodityParser = new DefaultCommodityParser();
        }
        return storeCommodityParser;
    }

    @NotNull
    public FastTrackProcessor getFastTrackProcessor() {
        return new FastTrackProcessor();
    }


    @NotNull
    public CommodityDisplayDataSource getCommodityDisplayDataSource() {
        if (commodityDisplayDataSource == null) {
            commodityDisplayDataSource = new ZeroCommodityDisplayDataSource();
        }
        return commodityDisplayDataSource;
    }

    @NotNull
    public LevelBadgeDrawableDataSource getLevelBadgeDrawableDataSource() {
        if (levelBadgeDrawableDataSource == null) {
            levelBadgeDrawableDataSource = new ZeroLevelBadgeDrawableDataSource();
        }
        return levelBadgeDrawableDataSource;
    }

    /**
     * Default is the identity: the metadata passed in is returned unchanged.
     */
    public SinglePlayerLevelMetaData getSinglePlayerLevelMetaData(SinglePlayerLevelMetaData levelMetaData) {
        return levelMetaData;
    }

    /**
     * Returns 0 when the package manager cannot find this package, so 0 means unknown, not a real
     * version.
     */
    public int getVersion() {
        int v = 0;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return v;
    }

    /**
     * Synchronized so that threads calling it for the first time at the same moment still share
     * one bus.
     */
    public static synchronized EventBus getEventBus() {
        if (sEventBus == null) {
            sEventBus = new EventBus();
        }
        return sEventBus;
    }

    @NotNull
    public List<LogEventCategory> getLogEventCategoryList() {
        if (logEventCategoryList == null) {
            logEventCategoryList = new ArrayList<>();
            logEventCategoryList.add(InterstitialAdLogEventCategory.INTERSTITIAL_AD_LOG_EVENT_CATEGORY);
            logEventCategoryList.add(BannerAdLogEventCategory.BANNER_AD_LOG_EVENT_CATEGORY);
            logEventCategoryList.add(BridgeMessageLogEventCategory.BRIDGE_MESSAGE_LOG_EVENT_CATEGORY);
            logEventCategoryList.add(AnalyticsLogEventCategory.INSTANCE);
        }
        return logEventCategoryList;
    }
}
