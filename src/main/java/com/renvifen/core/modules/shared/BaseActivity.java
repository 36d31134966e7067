/*
 * Base activity that gives every screen the same shared lifecycle work and hands activity events
 * on to its attached BaseFragments. It hands on new intents, local broadcasts, window focus
 * changes, back presses and activity results. Local broadcast registration and several startup
 * calls run on a handler 100 ms after onCreate. onResume decides whether a new session has started
 * by checking the time since the last onPause, then runs promos, scratchers, overlays, the forced
 * update dialog and intent replay. The purchasing manager is created lazily, destroyed on every
 * pause and initialized again on the next resume. A static back-press timestamp queue is shared by
 * all instances, and shaking the device opens a harness fragment when logs are enabled.
 */
package com.renvifen.core.modules.shared;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.facebook.Session;
import com.cydero.core.EventBusCallable;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.squareup.seismic.ShakeDetector;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.harness.HarnessFragment;
import com.renvifen.core.modules.harness.LogEventManager;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.LimitedQueue;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.FireableAnalyticsEvent;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.analytics.reporting.ReportController;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.opens.OpensManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Subclasses inherit all lifecycle wiring, so overrides of onCreate, onResume, onPause and
 * onDestroy must call super to keep broadcasts, bus registration and purchasing in step.
 */
public abstract class BaseActivity extends FragmentActivity implements OnActivityResultObservable {

    private static final String TAG = BaseActivity.class.getCanonicalName();
    private static final String EVENT_BASEACTIVITY_ONPAUSE = "EVENT_BASEACTIVITY_ONPAUSE";
    private static final int DEFAULT_INACTIVITY_MINUTES_FOR_NEW_SESSION = 5;

    protected Handler handler;

    private static final int BACKPRESS_LIMIT = 3;
    private static final int BACKPRESS_TRACKING_PERIOD_MS = 1000; // 1 Second

    /**
     * Static, so back presses in different activities count toward the same limit; it is sized to
     * BACKPRESS_LIMIT.
     */
    private static LimitedQueue<Long> limitedBackPressCountQueue = new LimitedQueue<>(BACKPRESS_LIMIT);

    /**
     * Records the current wall-clock time in milliseconds; onBackPressed calls this before
     * checking the limit.
     */
    public static void incrementBackPressLimit() {
        limitedBackPressCountQueue.add(new Date().getTime());
    }

    /**
     * Reports true only when the queue holds BACKPRESS_LIMIT entries and its first entry is less
     * than one second old. For example, with entries 0, 300 and 700 and now at 700, 0 > -300
     * holds, so the limit is exceeded. If now were 1200 instead, 0 > 200 fails and the press is
     * handled normally.
     */
    public static boolean isBackPressLimitExceeded() {
        boolean isExceeded = false;

        if (limitedBackPressCountQueue.size() == BACKPRESS_LIMIT) {
            long examineTimestamp = limitedBackPressCountQueue.getFirst();
            long nowTimeStamp = new Date().getTime();

            if (examineTimestamp > nowTimeStamp - BACKPRESS_TRACKING_PERIOD_MS) {
                isExceeded = true;
            }
        }
        return isExceeded;
    }

    /**
     * Set in onResume, so this refers to the most recently resumed BaseActivity.
     */
    private static BaseActivity activeInstance = null;
    public static BaseActivity getActiveInstance() { return activeInstance; }

    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Keyed by request code; registering a second listener for the same code replaces the first.
     */
    protected SparseArray<OnActivityResultListener> onActivityResultListeners = new SparseArray<>();

    /**
     * Stays null until the delayed setup runnable from onCreate has run.
     */
    BroadcastReceiver mReceiver;

    /**
     * Outer listener chosen by callers; the wrapper built in initializePurchasingManager reads it
     * at callback time, so it can be changed or set to null after initialization, and callbacks
     * are dropped while it is null.
     */
    private GenericPurchasingListener purchasingListener;

    /**
     * Creates the default manager on first use and initializes it with this activity. Later calls
     * return the same object, which onResume initializes again after each pause.
     */
    public GenericPurchasingManager getPurchasingManager() {
        if (purchasingManager == null) {
            purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
            initializePurchasingManager();
        }

        return purchasingManager;
    }

    private GenericPurchasingManager purchasingManager;
    /**
     * Requires purchasingManager to be non-null. Each callback forwards to whatever
     * purchasingListener is set when it fires, rather than the one set at initialization.
     */
    private void initializePurchasingManager() {
        purchasingManager.initialize(this, this,
                new GenericPurchasingListener() {
                    @Override public void onPurchasingSupported(boolean isSupported) {
                        if (purchasingListener != null) {
                            purchasingListener.onPurchasingSupported(isSupported);
                        }
                    }

                    @Override public void onSuccess(List<StoreCommodity> storeCommodities) {
                        if (purchasingListener != null) {
                            purchasingListener.onSuccess(storeCommodities);
                        }
                    }

                    @Override public void onError() {
                        if (purchasingListener != null) {
                            purchasingListener.onError();
                        }
                    }

                    @Override public void onCancel() {
                        if (purchasingListener != null) {
                            purchasingListener.onCancel();
                        }
                    }
                });
    }

    /**
     * Only BaseFragment instances are tracked; other fragments fail the cast and are logged, not
     * added.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            getFragments().add((BaseFragment) fragment);
        } catch (ClassCastException e) {
            Timber.e(e, "Couldn't add fragment: %s: %s", fragment.toString(), e.getLocalizedMessage());
        }
    }

    /**
     * Intents without an action are ignored entirely, so they neither replace getIntent() nor
     * reach fragments.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getAction() != null) {
            setIntent(intent);

            // iterate over a new list to avoid concurrent access exception
            ArrayList<BaseFragment> detachedFragments = new ArrayList<>();
            for (BaseFragment fragment : getFragments()) {
                if (!fragment.isDetached() && !fragment.isRemoving()) {
                    fragment.onNewIntent(intent);
                } else {
                    detachedFragments.add(fragment);
                }
            }

            for (BaseFragment fragment : detachedFragments) {
                getFragments().remove(fragment);
            }
        }
    }

    /**
     * Tracked fragments in attach order. Entries are removed only by the pruning in onNewIntent,
     * so other loops over this list may still visit detached fragments.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private boolean isPromoFlowActivity = false;

    protected ArrayList<BaseFragment> getFragments() {
        return fragments;
    }

    /**
     * Only audio stream, handler, action bar and event bus setup run right away; broadcast
     * registration and the config, Facebook, report and incentive calls run 100 ms later.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        handler = new Handler();

        // onDestroy removes all handler callbacks, so if the activity is destroyed within the
        // delay this setup never runs and no receiver is registered.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(BaseActivity.this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.renvifen.core.push.NEW_TURN");
                intentFilter.addAction("com.renvifen.core.push.NEW_MESSAGE");
                intentFilter.addAction("com.renvifen.core.push.ADMIN_MESSAGE");
                intentFilter.addAction("com.renvifen.core.modules.achievements.ACHIEVEMENT_CHANGE_EVENT");
                intentFilter.addAction("com.renvifen.core.chat.CHAT_CHANGE_EVENT");

                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The activity's onAction runs first, then each tracked fragment gets the
                        // same action and extras.
                        onAction(intent.getAction(), intent.getExtras());
                        for (BaseFragment fragment : getFragments()) {
                            fragment.onAction(intent.getAction(), intent.getExtras());
                        }
                    }
                };

                mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
                ConfigManager.getInstance().load(false);

                FacebookHelper.getInstance();

                if (Preferences.getInstance().isLoggedIn()){
                    // Reporting only happens for a logged-in user.
                    ReportController.report(false);
                }

                Application.getInstance().getIncentives();
            }
        }, 100);

        // The home button is enabled only when the action_bar_enabled resource is true and an
        // action bar exists.
        if(getResources().getBoolean(R.bool.action_bar_enabled)) {
            ActionBar actionBar = getActionBar();
            if(actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
            }
        }

        // Paired with unregisterForEvents in onDestroy, so the instance receives bus events for
        // its whole lifetime, including while paused.
        registerForEvents();
    }

    @Override protected void onResume() {
        super.onResume();

        // Runs only once the manager has been created lazily, because onPause destroys it and it
        // must be initialized again before use.
        if (purchasingManager != null) {
            initializePurchasingManager();
        }

        activeInstance = this;
        // Posts the activity itself as an event, so bus subscribers learn which activity just
        // resumed.
        Application.getEventBus().post(this);

        // Compares the time since the pause event recorded in onPause against a configured minute
        // count, 5 by default. When this is true, an app open is logged and onStartNewSession
        // runs.
        boolean fireOpen = LimitedEvent.sinceIntervalInMinutes(EVENT_BASEACTIVITY_ONPAUSE, Settings.getInt("android_inactivity_minutes_for_new_session", DEFAULT_INACTIVITY_MINUTES_FOR_NEW_SESSION));
        if (fireOpen) {
            OpensManager.open(true);
            Application.getAnalytics().log(Analytics.APP_open);
            onStartNewSession();
        }

        Intent intent = this.getIntent();
        processIntentForAnalytics(intent);

        if (!isPromoFlowActivity) {
            // A promo id extra forces fireOpen true and sets that promo to launch. The extra is
            // then removed so a later resume with the same intent does not launch it again.
            if (intent != null && intent.hasExtra(Intents.PROMO_ID)) {
                fireOpen = true;
                PromoController.setForceLaunchPromo(intent.getIntExtra(Intents.PROMO_ID, -1));
                intent.removeExtra(Intents.PROMO_ID);
            }

            boolean promoShown = PromoController.onResume(this, fireOpen);
            // A scratcher is fetched only when no promo was shown on this resume.
            if (ScratcherManager.getInstance().shouldShowScratcher(fireOpen) && !promoShown) {
                ScratcherManager.getInstance().fetchAndShow(this, getPurchasingManager(), "Gamelist");
            }
        }

        OverlayManager.onResume(this);

        // The forced update dialog takes precedence. Only without it, and only on devices that are
        // not large tablets, is the current intent replayed through onNewIntent, so fragments see
        // it on every resume.
        if (!isFinishing()) {
            if (Settings.getBoolean("force_update", false)) {
                Update.showUpdateDialog(this,
                        Settings.getString("force_update_text", Application.getContext().getString(R.string.need_update_msg, Config.GAME_NAME)),
                        Settings.getString("force_update_button_text", Application.getContext().getString(R.string.go_to_store)));
            } else {
                if (!Config.isLargeTablet()) {
                    if (getIntent() != null) {
                        onNewIntent(getIntent());
                    }
                }
            }
        }

        // Started on every resume and stopped in onPause, so the sensor is used only while the
        // activity is in the foreground.
        setupShakeDetectionForHarness();
    }

    @Override
    protected void onPause() {
        // Records the pause moment that onResume reads to decide whether enough inactivity has
        // passed for a new session.
        LimitedEvent.occur(EVENT_BASEACTIVITY_ONPAUSE);

        if (purchasingManager != null) {
            // The manager object is kept but destroyed; onResume initializes the same object
            // again.
            purchasingManager.destroy();
        }

        teardownShakeDetectionForHarness();
        OverlayManager.onPause(this);

        super.onPause();
    }

    /**
     * Logs each FireableAnalyticsEvent parceled under the notification key, with its params when
     * present. The extra is then removed so the events are logged once, even though onResume runs
     * again with the same intent.
     */
    private void processIntentForAnalytics(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            final String analyticsExtraKey = Analytics.NOTIFICATION_FIREABLE;
            ArrayList<Parcelable> analyticsFireableParcels = extras.getParcelableArrayList(analyticsExtraKey);
            if (analyticsFireableParcels != null) {
                for (Parcelable parcel : analyticsFireableParcels) {
                    FireableAnalyticsEvent fireableEvent = (FireableAnalyticsEvent) parcel;
                    if (fireableEvent.getParams() != null) {
                        Application.getAnalytics().log(fireableEvent.getEvent(), fireableEvent.getParams());
                    } else {
                        Application.getAnalytics().log(fireableEvent.getEvent());
                    }
                }
                intent.removeExtra(analyticsExtraKey);
            }
        }
    }

    /**
     * Does nothing when no view has focus or the focused view has no window token.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (BaseFragment baseFragment : getFragments()) {
            baseFragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    /**
     * The order matters: bus unregistration and cancelling pending callbacks come first, so the
     * delayed setup cannot register a receiver after destruction. The receiver is unregistered
     * only if that setup had already run.
     */
    @Override protected void onDestroy() {
        unregisterForEvents();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if(mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Subclasses may override this to react to a new session; the default posts a
     * SessionStartEvent carrying this activity.
     */
    protected void onStartNewSession() {
        Application.getEventBus().post(new SessionStartEvent(this));
    }

    /**
     * Default for local broadcasts; subclasses override it to handle the push, achievement and
     * chat actions registered in onCreate.
     */
    protected void onAction(String action, Bundle extras) {
        Timber.d("Unhandled action: %s", action);
    }

    /**
     * The leaderboard item is always hidden, and the harness item is shown only when logs are
     * enabled.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global, menu);

        MenuItem item = menu.findItem(R.id.menu_google_leaderboard);
        if(item != null) {
            item.setVisible(false);
        }

        MenuItem harnessMenuItem = menu.findItem(R.id.menu_harness);
        if (harnessMenuItem != null && LogEventManager.areLogsEnabled()) {
            harnessMenuItem.setVisible(true);
        }

        return true;
    }

    /**
     * Every recognized item returns true; other ids go to the superclass. The home button is
     * routed through onHomePressed to the back-press logic.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onHomePressed();
        } else if (itemId == R.id.menu_store) {
            Intents.Builder storeIntent = new Intents.Builder("store.VIEW");
            startActivity(storeIntent.toIntent());
        } else if (itemId == R.id.menu_help) {
            Intents.Builder helpIntent = new Intents.Builder("help.VIEW");
            startActivity(helpIntent.toIntent());
        } else if (itemId == R.id.menu_new_game) {
            Intents.Builder newGameMenuIntent = new Intents.Builder("newGameMenu.VIEW");
            startActivity(newGameMenuIntent.toIntent());
        } else if (itemId == R.id.menu_game_list) {
            Intents.Builder homeIntent = new Intents.Builder("home.VIEW");
            // CLEAR_TOP returns to an existing home activity instead of stacking a new one.
            startActivity(homeIntent.toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);

        } else if (itemId == R.id.menu_settings) {
            Intents.Builder settingsIntent = new Intents.Builder("settings.VIEW");
            startActivity(settingsIntent.toIntent());
        } else if (itemId == R.id.menu_item_share) {
            // Shares a fixed message, image and filename taken from resources.
            Picture picture = new Picture(R.string.share_message, R.drawable.promo_facebook_photo_share, R.string.general_share_filename);
            ViralityManager.generalShare(this, picture);

        } else if (itemId == R.id.menu_harness) {
            showHarness();

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Subclasses can override this to give the action bar home button behavior other than back.
     */
    public void onHomePressed() {
        onBackPressed();
    }

    /**
     * Each press is logged and recorded first. If three presses fall within one second, the
     * activity finishes before any other handler runs.
     */
    @Override public void onBackPressed() {
        log(Analytics.ANDROID_back);
        incrementBackPressLimit();

        if (isBackPressLimitExceeded()) {
            finish();
            return;
        }

        // The overlay manager is always asked first, though its result is ignored when the
        // fragment manager is set to handle back.
        boolean isHandled = OverlayManager.onBackPressed(this);

        if (letFragmentManagerHandleBack) {
            // The superclass call can throw IllegalStateException, which is logged instead of
            // crashing.
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                Timber.e(e, "Unsafe back press");
            }
        } else if(!isHandled) {
            // The flow manager is tried next; on large tablets nothing further happens after it.
            isHandled = FlowManager.onBackPressed(this);
            if(!isHandled) {
                if(!Config.isLargeTablet()) {
                    // Every fragment is asked, even after one reports it handled the press, so
                    // more than one fragment can act on the same back press.
                    for (BaseFragment fragment : getFragments()) {
                        if (fragment.onBackPressed()) {
                            isHandled = true;
                        }
                    }

                    if (!isHandled) {
                        try {
                            super.onBackPressed();
                        } catch (IllegalStateException e) {
                            Timber.e(e, "Unsafe back press");
                            return;
                        }

                        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
                    }
                }
            }
        }
    }

    @Override
    public void registerOnActivityResultListener(int request, OnActivityResultListener onActivityResultListener) {
        onActivityResultListeners.put(request, onActivityResultListener);
    }

    /**
     * A true home.EXIT extra ends the splash and home activities and this one, and the result goes
     * to no one else. Otherwise the result is passed in order to the superclass, each tracked
     * fragment, any listener registered for the request code, and the active Facebook session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // anything sending data back with this flag means that we should kill home and everything below it
        if (data != null && data.getBooleanExtra("home.EXIT", false)) {
            SplashActivity.kill();
            if (Config.isLargeTablet()) {
                HomeTabletActivity.kill();
            } else {
                HomeActivity.kill();
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            for (BaseFragment fragment : getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

            OnActivityResultListener listener = onActivityResultListeners.get(requestCode);
            if (listener != null) {
                listener.onActivityResult(resultCode, data);
            }

            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    /**
     * When true, onResume skips promo and scratcher handling for this activity.
     */
    public void setPromoFlowActivity(boolean isPromoFlowActivity) {
        this.isPromoFlowActivity = isPromoFlowActivity;
    }

    /**
     * Catch-all subscriber for objects posted on the bus; empty here so subclasses can override
     * it.
     */
    @EventBusCallable
    public void onEvent(Object event) {
    }

    protected void log(AnalyticsEvent event) {
        Application.getAnalytics().log(event);
    }

    protected void log(AnalyticsEvent event, Params params) {
        Application.getAnalytics().log(event, params);
    }

    /**
     * Takes effect even after initialization, because the wrapper reads this field on every
     * callback.
     */
    public void setPurchasingListener(GenericPurchasingListener purchasingListener) {
        this.purchasingListener = purchasingListener;
    }

    public void showSpinner() {
        SpinnerHelper.showSpinner(this);
    }

    public void showSpinner(String customText) {
        SpinnerHelper.showSpinner(this, customText);
    }

    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    /**
     * Home navigation slides in from the left, and every other started activity slides in from the
     * right.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        if ("home.VIEW".equals(intent.getAction())) {
            overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        } else {
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * When true, back presses skip the flow manager and fragments and go straight to the
     * superclass after the overlay manager.
     */
    private boolean letFragmentManagerHandleBack = false;
    public void setLetFragmentManagerHandleBack(boolean letManagerHandle) {
        letFragmentManagerHandleBack = letManagerHandle;
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    //  ============================================ Harness ============================================

    private boolean harnessVisible = false;

    /**
     * Created afresh on each resume while logs are enabled, and stopped on pause.
     */
    private ShakeDetector shakeDetector;

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * The detector's shake callback opens the harness. Nothing starts if logs are disabled or no
     * sensor service is available.
     */
    private void setupShakeDetectionForHarness() {
        if (LogEventManager.areLogsEnabled()) {
            SensorManager sensorManager = (SensorManager) Application.getContext().getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                shakeDetector = new ShakeDetector(new ShakeDetector.Listener() {
                    @Override public void hearShake() {
                        showHarness();
                    }
                });
                shakeDetector.start(sensorManager);
            }
        }
    }

    /**
     * Stops the detector that setupShakeDetectionForHarness started under the same condition.
     */
    private void teardownShakeDetectionForHarness() {
        if (LogEventManager.areLogsEnabled()) {
            shakeDetector.stop();
        }
    }

    /**
     * harnessVisible prevents a second harness from being attached by a shake or menu tap while
     * one is shown. The delegate clears the flag when the harness fragment detaches.
     */
    private void showHarness() {
        if (!harnessVisible) {
            HarnessFragment.Delegate delegate = new HarnessFragment.Delegate() {
                @Override
                public void onHarnessFragmentDetach() {
                    harnessVisible = false;
                }
            };

            harnessVisible = true;

            // The harness is attached over the whole content area of the window.
            HarnessFragment harnessFragment = HarnessFragment.attach(this, android.R.id.content);
            harnessFragment.setDelegate(delegate);
        }
    }

    /**
     * isDestroyed exists only from API 17, so older devices report only isFinishing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isFinishingOrDestroyed() {
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

}
