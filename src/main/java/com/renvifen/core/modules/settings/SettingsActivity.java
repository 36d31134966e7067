/*
 * Settings screen built on the platform preference framework. It fixes the screen orientation and
 * hosts a SettingsFragment, and it hands account and log work to a SettingsController. The
 * controller gets two callbacks. A user-fetch callback stores the returned user and then refreshes
 * the avatar, the currency entry and the account summaries. A log-clear callback resets the log
 * summary. Activity results go first to a listener registered for the request code and then to the
 * fragment. The currency quantity is fetched from InventoryManager without blocking, and its
 * handler fills in the title and summary of currencyPreference.
 */
package com.renvifen.core.modules.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.cydero.io.StringUtils;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements OnActivityResultObservable, SettingsController.currencyTextViewHandler {


    private static final String TAG = SettingsActivity.class.getCanonicalName();

    private SettingsController settingsController;
    private SettingsFragment mFragment;
    private Preferences preferences;
    private ImageView avatar;
    private long maxNativeHeap;

    private static final long UPDATE_USER_AVATAR_DELAY = 1000;
    private Preference currencyPreference;
    private Preference deleteDownloadedAssets;

    /**
     * Keyed by request code. A later registration with the same code replaces the earlier
     * listener, so each code reaches at most one listener.
     */
    private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, OnActivityResultListener>();

    /**
     * The user is stored with Preferences.set before the controller is reset and before its name
     * and email are read, so those later steps run after the new user is stored.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(new TypeToken<APIResponse<UserGetResponse>>(){}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<UserGetResponse> content) {
            // Each of the three outcomes hides the spinner, so it is dismissed whether the request
            // succeeds, fails or errors.
            SpinnerHelper.hideSpinner();
            UserGetResponse user = content.getData();
            Preferences.set(user);

            settingsController.resetPreferences();

            settingsController.cacheOrDisplayAvatar(avatar);

            setCurrencyTextViewTextWithCurrencyQuantity();


           String userName = settingsController.getName();
           String userEmail = settingsController.getEmail();

            // The summaries and the enabled states are refreshed only when both preferences exist.
            // Otherwise only the stored user, the avatar and the currency entry are updated.
            if (usernamePref != null && emailPref != null)
            {
                usernamePref.setSummary(userName);
                emailPref.setSummary(userEmail);

                refreshPreferences();
            }
        }

        @Override
        public void onFailure(APIResponse<UserGetResponse> response) {
            SpinnerHelper.hideSpinner();
        }

        @Override
        public void onError(Throwable throwable) {
            SpinnerHelper.hideSpinner();
        }
    };
    private CheckBoxPreference gameplaySoundsPref;
    private CheckBoxPreference notificationSoundsPref;
    private UpdatableEditTextPreference usernamePref;
    private UpdatableEditTextPreference emailPref;
    private UpdatableEditTextPreference passwordPref;
    private Preference connectPreference;
    private Preference picture;
    Preference clearLogs;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large tablets without the sliding drawer are locked to landscape. Every other device is
        // locked to portrait.
        if(Config.isLargeTablet() && !Config.USES_SLIDING_DRAWER) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        settingsController = new SettingsController(this);
        settingsController.setUserResponseHandler(userResponseHandler);
        settingsController.setClearLogFileSuccessFailureHandler(clearLogFileSuccessFailureHandler);


        // The fragment replaces android.R.id.content, so it fills the activity's whole content
        // area.
        mFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner when the screen leaves the foreground, so it does not stay up while a
        // request is still in flight.
        SpinnerHelper.hideSpinner();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards against onCreate not having reached the controller's assignment.
        if (settingsController != null) {
            settingsController.destroy();
        }
    }

    private void cacheOrDisplayAvatar(){
        // The view is looked up each time. The avatar is set only when both a medium URL and the
        // view are present, and it is tied to the controller's user id.
        avatar = (ImageView) findViewById(R.id.userAvatar);
        if (preferences.getMediumUrl() != null && avatar != null) {
            Avatars.setAvatar(avatar, preferences.getMediumUrl(), settingsController.getUserId());
        }
        }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The registered listener sees the result first, then the fragment gets the same request
        // code, result code and data. A request code with no listener still reaches the fragment.
        OnActivityResultListener l = onActivityResultListeners.get(requestCode);
        if (l != null) {
            l.onActivityResult(resultCode, data);
        }
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void registerOnActivityResultListener(int code, OnActivityResultListener listener)
    {
        onActivityResultListeners.put(code, listener);
    }


    /**
     * The summary shows the formatted size of the downloaded assets. In guest mode all four
     * account preferences are disabled. Otherwise the connect preference is removed from the
     * "accountsettings" category and the four are enabled, but email stays disabled while the
     * controller has no email.
     */
    private void refreshPreferences() {
        settingsController.resetPreferences();

        long downloadedAssetsSize = ContentDownloader.getDownloadedAssetsSize(this);
        deleteDownloadedAssets.setSummary(getString(R.string.space_used, StringUtils.formatBytes(downloadedAssetsSize)));

        if (settingsController.isGuestMode()) {
            emailPref.setEnabled(false);
            picture.setEnabled(false);
            usernamePref.setEnabled(false);
            passwordPref.setEnabled(false);

        } else {
            PreferenceCategory parent = (PreferenceCategory) findPreference("accountsettings");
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
     * The quantity arrives through the handler, not as a return value. The name is capitalized
     * only if it is entirely lowercase: "gems" becomes capitalized, while "Gems" is left as it is.
     * A quantity of 5 is formatted into prefs_currency_description as the summary.
     */
    public void setCurrencyTextViewTextWithCurrencyQuantity(){
        InventoryManager.GetQuantityHandler getCurrencyQuantityHandler = new InventoryManager.GetQuantityHandler() {
            public void onSuccess(int quantity) {
                String currencyName = Config.CURRENCY.getName(quantity);
                if (currencyName.equals(currencyName.toLowerCase())) {
                    currencyName = StringUtils.capitalize(currencyName);
                }
                String currencyTextViewText = Application.getContext().getString(R.string.prefs_currency_description, quantity);
                if (currencyPreference != null) {
                    currencyPreference.setTitle(currencyName);
                    currencyPreference.setSummary(currencyTextViewText);
                }
            }

            @Override
            public void onMissingCommodity() {
                // With no commodity, the name for a quantity of 0 is used and the summary is
                // blanked. The missing-inventory case below does the same.
                String currencyName = Config.CURRENCY.getName(0);
                if (currencyName.equals(currencyName.toLowerCase())) {
                    currencyName = StringUtils.capitalize(currencyName);
                }
                if (currencyPreference != null) {
                    currencyPreference.setTitle(currencyName);
                    currencyPreference.setSummary("");
                }
            }

            @Override
            public void onMissingInventory() {
                String currencyName = Config.CURRENCY.getName(0);
                if (currencyName.equals(currencyName.toLowerCase())) {
                    currencyName = StringUtils.capitalize(currencyName);
                }
                if (currencyPreference != null) {
                    currencyPreference.setTitle(currencyName);
                    currencyPreference.setSummary("");
                }
            }
        };
        // The commodity key comes from the configured currency, so the entry shows whichever
        // currency Config.CURRENCY defines.
        CommodityKey currencyCommodityKey = Config.CURRENCY.getCommodityKey();
        InventoryManager.getInstance().getQuantityWithHandler(currencyCommodityKey,
                getCurrencyQuantityHandler);
    }

    /**
     * Another entry point that reruns the same asynchronous currency lookup.
     */
    public void setCurrencyTextView(){
        setCurrencyTextViewTextWithCurrencyQuantity();
    }

    /**
     * Only a true argument changes the screen: the "noAdsPreference" entry is removed from the
     * "gamesettings" category. A false argument does not put it back.
     */
    public void setViewForRemoveAds(boolean areAdsRemoved){
        PreferenceCategory parent = (PreferenceCategory) findPreference("gamesettings");
        Preference noAds = (Preference)findPreference("noAdsPreference");

        if(areAdsRemoved){
            parent.removePreference(noAds);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) button behaves like back, including the slide animation. The method
        // returns true for every item, so it consumes all menu selections.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // On large tablets, an activity already on the task stack is brought to the top and
        // reused, and the activities above it are cleared instead of a new copy being stacked.
        if(Config.isLargeTablet()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        super.startActivity(intent);
    }



    /**
     * On success the log summary shows zero bytes through R.string.int_bytes. On failure the
     * previous summary is left unchanged.
     */
    private SettingsController.SuccessFailureHandler clearLogFileSuccessFailureHandler = new SettingsController.SuccessFailureHandler()
    {

        @Override
        public void onSuccessOrFailure(boolean success)
        {
            if(success)
                clearLogs.setSummary(Application.getContext().getString(R.string.int_bytes, 0));
        }
    };

}
