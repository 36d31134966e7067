/*
 * Builds the app's settings screen from the settings preference XML and hands nearly every click
 * or change to a SettingsController, which reports back through the handlers set on it and through
 * the currencyTextViewHandler callbacks this fragment implements. onViewCreated creates the
 * controller, inflates the preferences, looks them up by key, removes entries that do not apply to
 * the current store, ads or test mode, then refreshes the screen and asks the controller for user
 * data. The user handler saves the fetched user and updates summaries, the avatar and the currency
 * line. A picked avatar arrives in onActivityResult, is shown locally, uploaded, and then triggers
 * a delayed user refetch.
 */
package com.renvifen.core.modules.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.io.StringUtils;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.utils.network.ContentDownloader;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.AsyncHttpResponseHandler;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.settings.api.UserSetPictureRequest;
import com.renvifen.core.modules.settings.widgets.AvatarPreference;
import com.renvifen.core.modules.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment implements OnActivityResultObservable, SettingsController.currencyTextViewHandler {
    /**
     * Delay in milliseconds used twice: before showing a freshly picked avatar, and before
     * refetching the user after the avatar upload succeeds.
     */
    private static final long UPDATE_USER_AVATAR_DELAY = 500L;

    private long maxNativeHeap;
    private SettingsController settingsController;
    private UpdatableEditTextPreference usernamePref;
    private UpdatableEditTextPreference emailPref;
    private UpdatableEditTextPreference passwordPref;
    private CheckBoxPreference gameplaySoundsPref;
    private CheckBoxPreference notificationSoundsPref;
    private Preference bridgeGamePref;
    private Preference connectPreference;
    private Preference currencyPreference;
    private AvatarPreference picture;
    private Preference deleteDownloadedAssets;
    /**
     * Assigned in onViewCreated and read by clearLogFileSuccessFailureHandler, so that handler
     * relies on onViewCreated having run.
     */
    Preference clearLogs;

    /**
     * Maps a request code to the listener that handles its result; put on a code that is already
     * registered replaces the earlier listener.
     */
    private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, OnActivityResultListener>();

    /**
     * Installed on the controller in onViewCreated. On success the user is saved first, then the
     * preferences are reset and read back, so the avatar, currency and summaries show the fetched
     * account.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(new TypeToken<APIResponse<UserGetResponse>>() {}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<UserGetResponse> content) {
            SpinnerHelper.hideSpinner();
            UserGetResponse user = content.getData();

            Preferences.set(user);
            settingsController.resetPreferences();
            settingsController.cacheOrDisplayAvatar(picture.getAvatarImageView());
            setCurrencyTextViewTextWithCurrencyQuantity();

            // Both preferences are assigned in onViewCreated before the first fetch, so this check
            // only matters for a response that arrives before that.
            if (usernamePref != null && emailPref != null) {
                String userName = settingsController.getName();
                String userEmail = settingsController.getEmail();
                usernamePref.setSummary(userName);
                emailPref.setSummary(userEmail);
                refreshPreferences();
            }
        }

        // Every outcome hides the spinner, so a failed or errored fetch does not leave it showing.
        @Override
        public void onFailure(APIResponse<UserGetResponse> response) {
            SpinnerHelper.hideSpinner();
        }

        @Override
        public void onError(Throwable throwable) {
            SpinnerHelper.hideSpinner();
        }
    };

    /**
     * Only a successful clear resets the summary to zero bytes; a failure keeps the old size.
     */
    private SettingsController.SuccessFailureHandler clearLogFileSuccessFailureHandler = new SettingsController.SuccessFailureHandler() {
        @Override
        public void onSuccessOrFailure(boolean success) {
            if (success) {
                clearLogs.setSummary(Application.getContext().getString(R.string.int_bytes, 0));
            }
        }
    };

    /**
     * After a successful upload, waits UPDATE_USER_AVATAR_DELAY (500 ms) and refetches the user,
     * whose success path refreshes the avatar and account summaries.
     */
    private final AsyncHttpResponseHandler updateAvatarHandler = new DefaultHttpResponseHandler() {
        @Override
        public void onSuccess(int httpStatus, @Nullable String content) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingsController.fetchUserData();
                }
            }, UPDATE_USER_AVATAR_DELAY);
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The controller and both handlers are set up before any listener is attached, and the
        // fetchUserData call at the end of this method depends on them.
        settingsController = new SettingsController(this);
        settingsController.setUserResponseHandler(userResponseHandler);
        settingsController.setClearLogFileSuccessFailureHandler(clearLogFileSuccessFailureHandler);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);

        Preferences.getInstance();
        // Keys must match those in R.xml.settings; a missing key leaves a null that fails when its
        // listener is set below, and a different preference type fails the cast.
        usernamePref = (UpdatableEditTextPreference) findPreference("Name");
        emailPref = (UpdatableEditTextPreference) findPreference("Email");
        passwordPref = (UpdatableEditTextPreference) findPreference("Password");
        gameplaySoundsPref = (CheckBoxPreference) findPreference("soundsPref");
        notificationSoundsPref = (CheckBoxPreference) findPreference("notificationSoundsPref");
        bridgeGamePref = findPreference("toggleBridgeHarness");

        usernamePref.setOnPreferenceChangeListener(settingsController.usernameListener);
        emailPref.setOnPreferenceChangeListener(settingsController.emailListener);
        passwordPref.setOnPreferenceChangeListener(settingsController.passwordListener);
        gameplaySoundsPref.setOnPreferenceChangeListener(settingsController.gameplaySoundsListener);
        notificationSoundsPref.setOnPreferenceChangeListener(settingsController.notificationSoundsListener);
        bridgeGamePref.setOnPreferenceClickListener(settingsController.bridgeHarnessListener);

        // Shows the locally stored name until the user fetch replaces the summary with the name
        // alone.
        usernamePref.setSummary(Application.getContext().getString(R.string.currently_playing_as, usernamePref.getText()));

        connectPreference = findPreference("Connect");

        final Activity activity = getActivity();
        connectPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Forces the login flow; when it completes, the activity is finished and the
                // settings screen relaunched so it is rebuilt with the new account state.
                LoginFlow.constructDefaultLoginFlow(activity, new LoginFlow.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        // reload the current activity
                        activity.finish();
                        // Zero resource ids suppress the exit animation, matching the no-animation
                        // flag on the relaunch intent.
                        activity.overridePendingTransition(0, 0);

                        Intent settingsIntent = new Intents.Builder("settings.VIEW").toIntent();
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(settingsIntent);
                    }
                }).forceStart();
                return true;
            }
        });

        PreferenceCategory parent = (PreferenceCategory)findPreference("gamesettings");
        deleteDownloadedAssets = findPreference("deleteDownloadedAssets");
        // The delete entry stays only when downloads use space; otherwise it is removed from the
        // game settings category and gets no click listener.
        if (ContentDownloader.getDownloadedAssetsSize(activity) > 0) {
            deleteDownloadedAssets.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // After the user confirms and assets are cleaned, a toast is shown and
                    // refreshPreferences recomputes the space-used summary.
                    InventoryManager.promptToCleanAllDownloads(Application.getContext(), new InventoryManager.OnAssetsCleanedListener() {
                                @Override
                                public void onAssetsCleaned() {
                                    SafeToast.show(R.string.assets_deleted,Toast.LENGTH_SHORT);
                                    refreshPreferences();
                                }
                            });

                    return true;
                }
            });
        } else {
            parent.removePreference(deleteDownloadedAssets);
        }

        Preference version = findPreference("version");
        // Test builds also show the package name after the version code.
        if(Config.isTestMode()) {
            version.setSummary(String.format("%s - %s : %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE, Config.PACKAGE_NAME));
        } else {
            version.setSummary(String.format("%s - %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE));
        }

        Preference restorePurchases = findPreference("restorePurchases");
        // Restoring purchases is offered only for the GoogleCheckout store; any other store
        // removes the entry.
        if (Config.STORE != Enums.Store.GoogleCheckout) {
            parent.removePreference(restorePurchases);
        } else {
            restorePurchases.setOnPreferenceClickListener(settingsController.restorePurchasesListener);
        }

        Preference reset = findPreference("resetPreference");
        Preference sendLogs = findPreference("sendLogs");
        clearLogs = findPreference("clearLogs");
        Preference testing = findPreference("testMode");
        testing.setOnPreferenceChangeListener(settingsController.testModeListener);

        Preference testPromo = findPreference("testPromo");
        testPromo.setOnPreferenceClickListener(settingsController.testPromoListener);

        Preference adConfig = findPreference("adConfig");
        adConfig.setOnPreferenceClickListener(settingsController.adConfigListener);

        Preference noAds = findPreference("noAdsPreference");
        // When ads are not enabled the entry is removed from the category; setViewForRemoveAds can
        // also remove it later.
        if (!AdController.adsEnabled()) {
            parent.removePreference(noAds);
        }
        noAds.setOnPreferenceClickListener(settingsController.noAdsListener);

        // Outside test mode the whole debugOptions category is removed from the root screen, so
        // reset, send logs and clear logs only get listeners in test mode.
        if (!Config.isTestMode()) {
            PreferenceCategory debug = (PreferenceCategory)findPreference("debugOptions");
            PreferenceScreen prefScreen = (PreferenceScreen)findPreference("Screen");
            prefScreen.removePreference(debug);
        } else {
            testing.setDefaultValue(Preferences.getBoolean("testMode"));
            testing.setOnPreferenceChangeListener(settingsController.testModeListener);

            sendLogs.setOnPreferenceClickListener(settingsController.sendLogsListener);

            // File.length() returns 0 when the log file does not exist, so the summary then reads
            // 0 bytes.
            File logs = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
            clearLogs.setSummary(logs.length() + " bytes");
            clearLogs.setOnPreferenceClickListener(settingsController.clearLogsListener);

            reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clears app storage and then resets the preferences, with false passed to the
                    // reset.
                    Application.getStorage().clearAllData();
                    Preferences.resetPreferences(false);
                    return true;
                }
            });
        }

        // Assigned before the currency lookup because its asynchronous callbacks write into this
        // preference and skip the update while it is null.
        currencyPreference = findPreference("currencyPreference");
        setCurrencyTextViewTextWithCurrencyQuantity();
        currencyPreference.setOnPreferenceClickListener(settingsController.bonusRollsListener);
        // Must be set before refreshPreferences and fetchUserData below, since both paths use the
        // avatar preference.
        picture = (AvatarPreference) findPreference("picture");
        picture.setOnPreferenceClickListener(settingsController.pictureListener);

        Preference blockedUsers = findPreference("blockedUsers");
        blockedUsers.setOnPreferenceClickListener(settingsController.blockedUserListener);

        // Runs last so every preference field it touches (delete assets, connect, picture, account
        // fields) is already assigned.
        refreshPreferences();
        settingsController.fetchUserData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the view built by PreferenceFragment and only gives it a white background.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(android.R.color.white);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any spinner left from a pending user fetch when the screen leaves the foreground.
        SpinnerHelper.hideSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies guest or account state and the avatar each time the screen returns, since
        // login, purchases or downloads may have changed them elsewhere.
        refreshPreferences();
        settingsController.cacheOrDisplayAvatar(picture.getAvatarImageView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onViewCreated never created the controller.
        if (settingsController!= null) {
            settingsController.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's request carries the picked avatar image; any result other than RESULT_OK is
        // ignored.
        if (requestCode == SettingsController.SELECT_FACEBOOK_IMAGE) {
            if (resultCode != Activity.RESULT_OK) {
                // Do nothing
            } else {
                // A null result intent or URI throws here and is caught; the URI's path is used
                // directly as a file path.
                try {
                    Uri selectedImage = data.getData();
                    File avatarFile = new File(selectedImage.getPath());
                    updateAvatar(avatarFile);
                } catch (Exception e) {
                    SafeToast.showShort(R.string.invalid_picture_choose_another);
                    Timber.e(e, "Error getting cropped user avatar");
                }
            }
        } else if (requestCode == SettingsController.CONNECT) {
            // Returning from the connect request refetches the user so the screen reflects the
            // connected account.
            settingsController.fetchUserData();
        } else if (onActivityResultListeners.containsKey(requestCode)) {
            // Any other code goes to the listener registered for it; codes with no listener are
            // ignored.
            onActivityResultListeners.get(requestCode).onActivityResult(resultCode, data);
        }
    }

    /**
     * Schedules the local preview before building the upload request, so the preview still runs
     * even if building or sending the request throws.
     */
    private void updateAvatar (final File avatarFile) {
        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();

                    // A null activity means the fragment was detached during the delay, so the
                    // image is not loaded.
                    if (activity != null) {
                        ImageView avatarImageView = picture.getAvatarImageView();
                        Picasso.with(activity).load(avatarFile).into(avatarImageView);
                    }
                }
            }, UPDATE_USER_AVATAR_DELAY);

            // The upload is tied to the controller's current user id and carries the picked file.
            UserSetPictureRequest request = new UserSetPictureRequest(settingsController.getUserId(), avatarFile);

            // A toast is shown to notify the user that the picture was chosen and is being uploaded
            SafeToast.showShort(R.string.uploading_picture);

            APIAsyncClient.run(request, updateAvatarHandler);

        } catch (Exception e) {
            SafeToast.showShort(R.string.invalid_picture_choose_another);
            Timber.e(e, "Something wrong happened updating the profile picture");
        }

    }

    @Override
    public void registerOnActivityResultListener(int code, OnActivityResultListener listener) {
        // Called by code that starts activities for results on this fragment's behalf;
        // onActivityResult dispatches to it by request code.
        onActivityResultListeners.put(code, listener);
    }

    /**
     * Reapplies account state: guests get the account fields disabled, while signed-in users lose
     * the connect entry and get them enabled, except email when the controller has no email.
     * Removing the connect entry again on later calls finds nothing and leaves the category as is.
     */
    private void refreshPreferences() {
        settingsController.resetPreferences();

        long downloadedAssetsSize = ContentDownloader.getDownloadedAssetsSize(Application.getContext());
        deleteDownloadedAssets.setSummary(Application.getContext().getString(R.string.space_used, StringUtils.formatBytes(downloadedAssetsSize)));

        // Guest mode keeps the connect entry, which is the only way here to log in.
        if(settingsController.isGuestMode()) {
            emailPref.setEnabled(false);
            picture.setEnabled(false);
            usernamePref.setEnabled(false);
            passwordPref.setEnabled(false);
        } else {
            PreferenceCategory parent = (PreferenceCategory)findPreference("accountsettings");
            parent.removePreference(connectPreference);

            emailPref.setEnabled(true);
            picture.setEnabled(true);
            usernamePref.setEnabled(true);
            passwordPref.setEnabled(true);
            if (settingsController.getEmail() == null) {
                emailPref.setEnabled(false);
            }
        }
    }

    /**
     * Asks the inventory for the currency quantity; the handler sets the title to the currency
     * name for that quantity and the summary to a formatted description, or to an empty summary
     * when the commodity or inventory is missing.
     */
    public void setCurrencyTextViewTextWithCurrencyQuantity() {
        InventoryManager.GetQuantityHandler getCurrencyQuantityHandler = new InventoryManager.GetQuantityHandler() {
            @Override
            public void onSuccess(int quantity) {
                String commodityName = Config.CURRENCY.getName(quantity);

                // Capitalize currency names that are all lowercase
                if (commodityName.equals(commodityName.toLowerCase())) {
                    commodityName = StringUtils.capitalize(commodityName);
                }
                String currencyTextViewText = Application.getContext().getString(R.string.prefs_currency_description, quantity);

                // The callback may arrive before onViewCreated assigns the preference, so the
                // update is skipped then.
                if (currencyPreference!= null) {
                    currencyPreference.setTitle(commodityName);
                    currencyPreference.setSummary(currencyTextViewText);
                }
            }

            @Override
            public void onMissingCommodity() {
                // With no commodity record, the name for a quantity of zero is used as the title
                // and the summary is cleared.
                String commodityName = Config.CURRENCY.getName(0);

                // Capitalize currency names that are all lowercase
                if (commodityName.equals(commodityName.toLowerCase())) {
                    commodityName = StringUtils.capitalize(commodityName);
                }

                if (currencyPreference!= null) {
                    currencyPreference.setTitle(commodityName);
                    currencyPreference.setSummary("");
                }
            }

            @Override
            public void onMissingInventory() {
                // A missing inventory is shown the same way as a missing commodity: zero-quantity
                // name and empty summary.
                String commodityName = Config.CURRENCY.getName(0);

                // Capitalize currency names that are all lowercase
                if (commodityName.equals(commodityName.toLowerCase())) {
                    commodityName = StringUtils.capitalize(commodityName);
                }

                if (currencyPreference!= null) {
                    currencyPreference.setTitle(commodityName);
                    currencyPreference.setSummary("");
                }
            }
        };

        CommodityKey currencyCommodityKey = Config.CURRENCY.getCommodityKey();
        InventoryManager.getInstance().getQuantityWithHandler(currencyCommodityKey,
                getCurrencyQuantityHandler);
    }

    @Override
    public void setCurrencyTextView() {
        setCurrencyTextViewTextWithCurrencyQuantity();
    }

    @Override
    public void setViewForRemoveAds(boolean areAdsRemoved) {
        PreferenceCategory parent = (PreferenceCategory)findPreference("gamesettings");
        Preference noAds = findPreference("noAdsPreference");
        if (areAdsRemoved) {
            parent.removePreference(noAds);
        }
    }
}
