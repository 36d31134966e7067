/*
 * Backs a settings screen hosted either by a SettingsActivity or by a SettingsFragment. It
 * supplies the preference listeners the screen attaches, validating input and sending user
 * updates, opening other screens, starting purchases and managing a log file under external
 * storage. Each constructor initializes the default purchasing manager and registers this object
 * on the application event bus, so destroy must be called to release both. Username and email
 * changes go to the server first, and the screen refreshes through fetchUserData and the response
 * handler the host sets. Inventory events refresh the host's currency and ad views, and Google
 * sign-in events store the credentials and send the token to the server.
 */
package com.renvifen.core.modules.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.InventoryManager.InventoryEvent;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.login.GoogleAuthActivity;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.modules.settings.api.UserGetRequest;
import com.renvifen.core.modules.settings.facebook.FacebookAlbumsActivity;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.UserController.UpdateListener;
import com.renvifen.jarcore.login.datasource.UserGetResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one Preferences reference that resetPreferences and setName replace, while several getters
 * go through Preferences.getInstance() or the default shared preferences instead, so these reads
 * do not depend on the field being current.
 */
public class SettingsController {
	

	/**
	 * Tag for the log lines written when the log file cannot be truncated or closed.
	 */
	private static final String TAG = SettingsController.class.getCanonicalName();

    /**
     * Key in the default shared preferences; areNotificationSoundsEnabled treats a missing entry
     * as enabled.
     */
    private static final String NOTIFICATION_SOUND_KEY = "notificationSoundsPref";

    /**
     * Key in the default shared preferences; areGameplaySoundsEnabled treats a missing entry as
     * enabled.
     */
    private static final String GAME_SOUND_KEY = "soundsPref";

    private Preferences preferences;

    /**
     * Has the same two methods that onEventAsync calls on its host: one refreshes the currency
     * display and the other receives the areAdsRemoved result.
     */
    public interface currencyTextViewHandler{
    	void setCurrencyTextView();
    	void setViewForRemoveAds(boolean adsRemoved);
    }
    
    /**
     * Receives true once the log file has been truncated, and false when opening, truncating or
     * closing it throws.
     */
    public interface SuccessFailureHandler {
    	void onSuccessOrFailure(boolean isSuccess);
    }
    
    private Activity mActivity;
    /**
     * Set only by the fragment constructor, so a non-null value means a fragment is hosting the
     * screen and onEventAsync refreshes it rather than the activity.
     */
    private SettingsFragment mFragment;
    private GenericPurchasingManager genericPurchasingManager;
    
    /**
     * Passes the activity both as the context and as the second argument to the purchasing
     * manager, and registers for bus events; pair it with destroy.
     */
    public SettingsController(SettingsActivity activity){
    	mActivity = activity;
    	genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
    	genericPurchasingManager.initialize(activity, activity, new DefaultPurchasingListener());
    	preferences = Preferences.getInstance();
    	registerForEvents();
    }

    /**
     * mActivity is captured once from getActivity(), so the fragment must already be attached
     * here; otherwise every dialog and intent started later would have no activity.
     */
    public SettingsController(SettingsFragment settingsFragment){
        mFragment = settingsFragment;
    	mActivity = settingsFragment.getActivity();
    	genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
    	genericPurchasingManager.initialize(mActivity, settingsFragment, new DefaultPurchasingListener());
    	preferences = Preferences.getInstance();
    	registerForEvents();
    }

    /**
     * fetchUserData sends its request with this handler, so it must be set before a username or
     * email change can complete and refresh the screen.
     */
    public void setUserResponseHandler(TypedAsyncHttpResponseHandler<UserGetResponse> responseHandler)
    {
    	userResponseHandler = responseHandler;
    }

    
    /**
     * clearLogsListener hands this handler to clearLogFilePressed, which calls it without a null
     * check, so it must be set before the clear-logs preference is clicked.
     */
    public void setClearLogFileSuccessFailureHandler(SuccessFailureHandler clearLogFileSuccessFailureHandler)
    {
    	this.clearLogFileSuccessFailureHandler = clearLogFileSuccessFailureHandler;
    }


    /**
     * Releases the purchasing manager and leaves the event bus; without the unregister the bus
     * keeps delivering inventory and Google events to a screen that is gone.
     */
    public void destroy() {
    	if(genericPurchasingManager !=null){
    		genericPurchasingManager.destroy();
    	}
    	
    	unregisterForEvents();
	}

	/**
	 * Replaces the cached field with Preferences.getInstance(true); fetchUserData calls this
	 * before it reads the user id for its request.
	 */
	public void resetPreferences(){
    	preferences = Preferences.getInstance(true);
    }

    public boolean isGuestMode(){
    	return preferences.isGuestMode();
    }

    public void cacheOrDisplayAvatar( ImageView avatar ) {
        // Does nothing when no medium avatar URL is stored or no view is given.
        if ( preferences.getMediumUrl() != null && avatar != null ) {
            Avatars.setAvatar(avatar, preferences.getMediumUrl(), preferences.getUserId());
        }
    }
    
    public long getUserId() { return preferences.getUserId(); }
    
    public String getName() { 
        // Reads the "Name" entry straight from the default shared preferences, not through
        // Preferences, and falls back to a fixed string when the entry is absent; usernameListener
        // compares new input against this value.
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getString("Name","7of9");
    }

    /**
     * Refreshes the field and sends the update with no local validation, unlike usernameListener;
     * the result reaches only the caller's listener.
     */
    public void setName(final String name, UpdateListener updateListener) {
    		preferences = Preferences.getInstance();
        	UserUpdateRequest request = new UserUpdateRequest(preferences.getUserId());
            request.setName(name);
            UserController.updateUser(request, updateListener);
    }

    public String getEmail() {
    	return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getString("Email", "user@example.com"); 
    	}
    
    public void setEmail(final String email, UpdateListener updateListener) {
        // The local variable shadows the field, so unlike setName this leaves the cached
        // Preferences untouched.
        Preferences preferences = Preferences.getInstance();
        UserUpdateRequest request = new UserUpdateRequest(preferences.getUserId());
        request.setEmail(email);
        UserController.updateUser(request, updateListener);
    }

    /**
     * Static so it can be read without a controller; an absent entry counts as enabled.
     */
    public static boolean areGameplaySoundsEnabled() { return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean(GAME_SOUND_KEY, true);}

    public static boolean areNotificationSoundsEnabled() { return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean(NOTIFICATION_SOUND_KEY, true);}

    public boolean areSkinsEnabled() {
    	return Preferences.getInstance().areSkinsEnabled();
    }

    public void setSkinsEnabled(boolean skinsEnabled) {
    	Preferences.getInstance().setSkinsEnabled(skinsEnabled);
    }

    public String getCurrencyNameCapitalized() { 
		// Passes 100 to the currency's getName and capitalizes the first letter of the result.
		return StringUtils.capitalize(Config.CURRENCY.getName(100));
    }

	/**
	 * Always returns false, so the preference framework never stores the typed value. The shown
	 * name changes only after the server accepts it and fetchUserData reloads the user. Input
	 * equal to the current name, such as "ann" to "ann", sends nothing, and invalid input only
	 * raises an alert.
	 */
	OnPreferenceChangeListener usernameListener = new OnPreferenceChangeListener() {
        @Override
		public boolean onPreferenceChange(Preference preference, Object username) {
            String oldUsername = getName();
            final String newUsername = (String)username;
            if (oldUsername == null || !oldUsername.equals(newUsername)) {
            	if ( !UserValidator.isValidUsername(newUsername) ) {
                	alert(mActivity.getString(R.string.invalid_username));
                }
                else {
                	UserUpdateRequest request = new UserUpdateRequest(getUserId());
                    request.setName(newUsername);
                    UserController.updateUser(request, usernameEmailHandler);
            	    // The spinner goes up after the request is sent and is taken down by
            	    // usernameEmailHandler.
            	    SpinnerHelper.showSpinner(mActivity);
                }
            }
            return false;
		}
    
    };

    /**
     * Works like usernameListener but for email: it returns false so nothing is stored locally,
     * and the new value appears only after the server round trip.
     */
    OnPreferenceChangeListener emailListener = new OnPreferenceChangeListener() {
        @Override
		public boolean onPreferenceChange(Preference preference, Object email) {
            String oldEmail = getEmail();
            // A missing old email counts as empty, so the equals check below cannot fail on null
            // and any non-empty input counts as a change.
            if (oldEmail == null) {
                oldEmail = "";
            }
            final String newEmail = (String)email;
            if ( !oldEmail.equals( newEmail )) {
                if ( !UserValidator.isValidEmail(newEmail) ) {
                    alert(mActivity.getString(R.string.invalid_email));
                }
                else {
                    UserUpdateRequest request = new UserUpdateRequest(getUserId());
                    request.setEmail(newEmail);
                    SpinnerHelper.showSpinner(mActivity);
                    UserController.updateUser(request, usernameEmailHandler);
                }
            }
        	return false;
        }
    };

    /**
     * Returns false in every case, so the framework never saves the password. A valid password
     * must be typed again in a dialog, and only a match reaches changePassword. A mismatch shows
     * an alert and leaves the user to start over from the preference.
     */
    OnPreferenceChangeListener passwordListener = new OnPreferenceChangeListener() {
        @Override
		public boolean onPreferenceChange(Preference preference, Object password) {

           final String newPassword = (String)password;
            if ( !UserValidator.isValidPassword(newPassword) ) {
            	alert( mActivity.getString( R.string.invalid_password ) );
            } else {
                final EditText passwordRepeat = new EditText(mActivity);
                passwordRepeat.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Masks the confirmation field's characters the same way a password input does.
                passwordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());

                new AlertDialog.Builder(mActivity)
			        .setMessage(mActivity.getString(R.string.reenter_password))
			        .setView(passwordRepeat)
			        .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialog, int whichButton) {
			                  String newPassword2 = passwordRepeat.getText().toString();
			                  if (newPassword.equals(newPassword2)) {
			                	  changePassword(newPassword);
			                  } else {
			                      //if they don't match, they must cancel and go back to the password option
			                      alert(mActivity.getString(R.string.password_mismatch));
			                  }
			                  // Both buttons hide the keyboard explicitly, because the
			                  // confirmation field can leave it open after the dialog closes.
			                  InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
			                      Context.INPUT_METHOD_SERVICE);
			                  imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
			              }
			        }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialog, int whichButton) {
			                  InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
			                      Context.INPUT_METHOD_SERVICE);
			                  imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
			              }
		        }).show();
            }
            return false;
        }
    };

    OnPreferenceChangeListener gameplaySoundsListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
            // Only non-dice games have a bridge to notify, with the new sound setting stored
            // first, as the game's settings are read from the stored preferences.
            Preferences.set(preference.getKey(), (Boolean) value, false);
            // Returning true afterwards lets the framework store the value too, matching what was
            // already written.
            if (Config.GAME != Enums.Games.DICE) {
                BridgeGameController.getInstance().sendUpdateSettings();
			}
            return true;
		}
    	
    };

    /**
     * Accepts every change, so the framework stores the checkbox value under its key, which
     * areNotificationSoundsEnabled then reads.
     */
    OnPreferenceChangeListener notificationSoundsListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
            return true;
		}
    	
    };
    

    /**
     * Flips the stored test-mode flag rather than using the value passed in, and setTestingMode
     * ends the process, so the return value is not reached.
     */
    OnPreferenceChangeListener testModeListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// For example, with test mode stored as false this calls setTestingMode(true),
			// whatever value the checkbox reports.
			setTestingMode(!isTestingMode());
            return true;
		}
  
    };

    
    /**
     * Shares the log file through a chooser; returning true marks the click as handled.
     */
    OnPreferenceClickListener sendLogsListener = new OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			sendLogFilePressed();
			return true;
		}
    	
    };
    
    public boolean isTestingMode()
    {
    	return Preferences.getInstance().isTestMode();
    }

    /**
     * The order matters: preferences and stored data are wiped first, then testMode is written so
     * it survives that wipe, and last the process is killed so nothing held in memory keeps the
     * old state.
     */
    public void setTestingMode(boolean isTestingMode)
    {
    	Preferences.resetPreferences(false, false);
        Application.getStorage().clearAllData();
    	Preferences.set("testMode", isTestingMode, true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    OnPreferenceClickListener clearLogsListener = new OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			clearLogFilePressed(clearLogFileSuccessFailureHandler);
			return true;
		}
    	
    };
    
    /**
     * Marks the purchase context as a restore before asking the manager to restore, so purchases
     * it reports are handled in that context.
     */
    OnPreferenceClickListener restorePurchasesListener = new OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
				restorePurchasesPressed();
				return true;
		}
    	
    };

    /**
     * Starts the remove-ads purchase and returns false, leaving the click unhandled for the
     * framework.
     */
    OnPreferenceClickListener noAdsListener = new OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			removeAdsPressed();
			
			return false;
		}
    	
    };

	/**
	 * Needs a Google account email on the device; without one it only shows a toast. Otherwise it
	 * opens GoogleAuthActivity with that email, and the success event comes back to onEvent.
	 */
	OnPreferenceClickListener googlePlusListener = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String email = IdentityController.getInstance().getGoogleEmailAddress();
            if (email == null) {
                SafeToast.show(Application.getInstance().getString(R.string.settings_add_google_account), Toast.LENGTH_SHORT);
            } else {
                final Intent i = new Intent(mActivity, GoogleAuthActivity.class);
                i.putExtra("email", email);
                mActivity.startActivity(i);
            }
            return false;
        }
	};

    /**
     * Logs a store-shown analytics event with source "settings" before opening the store with a
     * slide transition.
     */
    OnPreferenceClickListener bonusRollsListener = new OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Application.getAnalytics().log(Analytics.STORE_shown, new Params().put("source", "settings"));
			Intents.Builder storeIntent = new Intents.Builder("store.VIEW");
			mActivity.startActivity(storeIntent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
			return false;
		}
  
    };

    /**
     * Same screen and transition as manageBlockedUsersPressed, but here the click is marked
     * handled.
     */
    OnPreferenceClickListener blockedUserListener = new OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intents.Builder blockedUsersIntent = new Intents.Builder("blockedUsers.VIEW");
			mActivity.startActivity(blockedUsersIntent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
			return true;
		}
    	
    };
    
    /**
     * Same as testPromotionsPressed, for the preference screen.
     */
    OnPreferenceClickListener testPromoListener = new OnPreferenceClickListener(){

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intents.Builder	testPromoIntent = new Intents.Builder("testPromo.VIEW");
            mActivity.startActivity(testPromoIntent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
        
    };

    /**
     * Same as adConfigPressed, for the preference screen.
     */
    OnPreferenceClickListener adConfigListener = new OnPreferenceClickListener(){

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intents.Builder	adConfigIntent = new Intents.Builder("adConfig.VIEW");
            mActivity.startActivity(adConfigIntent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
        
    };
    
	/**
	 * Builds with a paid bundle always report ads as removed. For free builds the NoAds quantity
	 * decides: more than zero means removed, a missing commodity means not removed, and missing
	 * inventory means removed. For example, a quantity of 0 gives false and the host shows the
	 * remove-ads option.
	 */
	public boolean areAdsRemoved() {
		if(Config.BUNDLE.isFree()){
			// The list collects the handler's answer. box.get(0) below needs
			// getQuantityWithHandler to call one of the three callbacks before it returns, or the
			// read throws.
			final List<Boolean> box = new ArrayList<Boolean>();
			InventoryManager.GetQuantityHandler getAdDisabledQuantityHandler = new InventoryManager.GetQuantityHandler() {
				@Override
				public void onSuccess(int quantity) {
					box.add(quantity > 0);
				}
				
				@Override
				public void onMissingCommodity() {
					box.add(false);
				}
				
				@Override
				public void onMissingInventory() {
					box.add(true);
				}
			};
			InventoryManager inventoryManager = InventoryManager.getInstance();
			inventoryManager.getQuantityWithHandler(CommodityKey.NoAds, getAdDisabledQuantityHandler);
			
			return box.get(0);
		}
		else{
			return true;
		}
	}
    
    /**
     * Returns the size of Download/logs.txt under external storage; File.length gives 0 when the
     * file does not exist.
     */
    public long getLogFileSize(){
    	File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard, "/Download/logs.txt");
		return file.length();
    }
    
    /**
     * Opens the currency store with the same slide transition the other screens use.
     */
    public void currencyPressed(){
    	Intents.Builder currencyIntentBuilder = Intents.CURRENCY_STORE;
		mActivity.startActivity(currencyIntentBuilder.toIntent());
		mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    public void removeAdsPressed() {
    	// Hands the activity and the shared purchasing manager to AdController, which runs the
    	// remove-ads purchase.
    	AdController.removeAds(mActivity, genericPurchasingManager);
    }
    
	public void restorePurchasesPressed() {
		genericPurchasingManager.setContext(Enums.IapContext.RESTORE_PURCHASE);
		genericPurchasingManager.restorePurchases();
	}
	
	public void manageBlockedUsersPressed() {
		Intents.Builder manageBlockedUsersIntentBuilder = new Intents.Builder("blockedUsers.VIEW");
		mActivity.startActivity(manageBlockedUsersIntentBuilder.toIntent());
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

	/**
	 * Clears stored data and then preferences, in the reverse order of setTestingMode, and does
	 * not end the process.
	 */
	public void resetPressed() {
        Application.getStorage().clearAllData();
		Preferences.resetPreferences(false);
	}
	
	
	public void testPromotionsPressed() {
		Intents.Builder testPromotionsIntentBuilder = new Intents.Builder("testPromo.VIEW");
        mActivity.startActivity(testPromotionsIntentBuilder.toIntent());
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
	}

    public void adConfigPressed() {
        Intents.Builder adConfigIntentBuilder = new Intents.Builder("adConfig.VIEW");
        mActivity.startActivity(adConfigIntentBuilder.toIntent());
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }
    
    /**
     * Shares the log file as a text/plain attachment whose subject is the game plus " logs" and
     * whose body has the version code and game name on separate lines; the user picks the target
     * app from a chooser.
     */
    public void sendLogFilePressed(){		
		File sdCard = Environment.getExternalStorageDirectory();
    	File file = new File(sdCard, "/Download/logs.txt");   
    	Uri logFileUri  = Uri.fromFile(file);
	    Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_SUBJECT, Config.GAME + " logs");
	    String[] messageArray = new String[]{Config.VERSION_CODE, Config.GAME.name()}; 
	    i.putExtra(Intent.EXTRA_TEXT, StringUtils.join(messageArray, "\n"));
	    i.putExtra(Intent.EXTRA_STREAM, logFileUri);
	    mActivity.startActivity(Intent.createChooser(i, Application.getContext().getString(R.string.send_logs_by_email)));
    }
    
    /**
     * Opening in "rw" mode creates the file if it is missing, and setLength(0) truncates it in
     * place without deleting it. The finally block closes the file whenever it was opened, and a
     * failure to close is also reported as false.
     */
    public void clearLogFilePressed(SuccessFailureHandler successFailureHandler){
    	RandomAccessFile raf = null;
    	try {
    	    File sdCard = Environment.getExternalStorageDirectory();
    		File file = new File(sdCard, "/Download/logs.txt");
    		raf = new RandomAccessFile(file, "rw");
    	    raf.setLength(0);
    	    successFailureHandler.onSuccessOrFailure(true);
    	} catch (IOException e) {
    	    Log.e(TAG, "logs not cleared", e);
    	    successFailureHandler.onSuccessOrFailure(false);
    	} finally {
    	    if (raf != null) {
    	        try {
	    	        raf.close();
    	        }
    	        catch (IOException e){
    	        	Log.e(TAG, "logs not cleared", e);
    	    	    successFailureHandler.onSuccessOrFailure(false);
    	        }
    	    }
    	}

    }

    private void registerForEvents() {
        // Subscribes the methods marked EventBusCallable below; called from both constructors.
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

	/**
     * Opens the Facebook album picker, asking for photo permissions first if they are missing.
     */
    public void fetchUserPhotos() {
        FacebookHelper facebookHelper = FacebookHelper.getInstance();
        if (facebookHelper.hasPermission("user_photos")) {
            FacebookAlbumsActivity.start(mActivity, SELECT_FACEBOOK_IMAGE);
        } else {
            facebookHelper.upgradePermissionsForPhotos(mActivity, new FacebookHelper.PermissionUpgradeListener() {
                @Override
                public void onPermissionsUpgraded() {
                    FacebookAlbumsActivity.start(mActivity, SELECT_FACEBOOK_IMAGE);
                }

                @Override
                public void onPermissionUpgradeError() {
                    // On a permission error only a toast is shown and the album picker is not
                    // opened.
                    SafeToast.showShort(R.string.could_not_get_photos_permissions);
                }
            });
        }
    }
	
	/**
	 * Request code that fetchUserPhotos passes to FacebookAlbumsActivity.start on both of its
	 * paths.
	 */
	public static final int SELECT_FACEBOOK_IMAGE = 10;
	public static final int CONNECT = 20;
	/**
	 * Set by setUserResponseHandler and used by fetchUserData.
	 */
	TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler;
	SuccessFailureHandler clearLogFileSuccessFailureHandler;
    
    /**
     * Connects to Facebook first when needed and then runs fetchUserPhotos, which may also ask for
     * photo permission. A cancelled connect does nothing, and the click is always left unhandled.
     */
    OnPreferenceClickListener pictureListener = new OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			FacebookHelper facebookHelper = FacebookHelper.getInstance();
			
            if (facebookHelper.isAuthenticated()) {
            	fetchUserPhotos();
            } else {
               FacebookConnectHelper.connect(mActivity, new FacebookConnectHelper.OnConnectListener() {
					@Override
					public void onConnect() {
                        fetchUserPhotos();
					}
					@Override
					public void onCancel() {}
               }, ConnectContext.UNKNOWN);
            }
            
            return false;
		}
    	
    };

	
	/**
	 * Toggles the harness on the shared bridge controller each time it is clicked.
	 */
	OnPreferenceClickListener bridgeHarnessListener = new OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
            BridgeGameController.getInstance().toggleHarness();
			return true;
		}
		
	};

    
    /**
     * Shows the spinner, reloads the cached preferences, then requests the user by id and passes
     * the response to userResponseHandler, which must already be set.
     */
    void fetchUserData() {
    	SpinnerHelper.showSpinner(mActivity);
    	resetPreferences();
		UserGetRequest request = new UserGetRequest(getUserId());
		APIAsyncClient.run(request.toAPIRequest(), userResponseHandler);
    }
    
    /**
     * Not cancelable, so the message stays until OK is pressed.
     */
    private void alert( String message ){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message)
        	   .setCancelable(false)
        	   .setPositiveButton(R.string.general_ok,	new DialogInterface.OnClickListener(){
        	       public void onClick(DialogInterface dialog, int id) {
        	    	   dialog.dismiss();
        	       }
        	   });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Shared by the username and email listeners. Success reloads the user from the server, and
     * fetchUserData shows the spinner again. Failure shows the server's message in a toast.
     */
    UpdateListener usernameEmailHandler = new UpdateListener() {
		@Override
		public void onSuccess() {
            SpinnerHelper.hideSpinner();
			fetchUserData();
		}
		@Override
		public void onError(int status, String message) {
            SpinnerHelper.hideSpinner();
			showError(message);
		}
    };

    /**
     * Unlike usernameEmailHandler, success does not reload the user, because nothing shown on the
     * screen changes with the password.
     */
    private UpdateListener passwordHandler = new UpdateListener() {
		@Override
		public void onSuccess() {
            SpinnerHelper.hideSpinner();
		}
		@Override
		public void onError(int status, String message) {
            SpinnerHelper.hideSpinner();
			showError(message);
		}
    };

    /**
     * Called only after the password has been validated and confirmed in the dialog;
     * passwordHandler hides the spinner shown here.
     */
    private void changePassword(String password) {
    	UserUpdateRequest request = new UserUpdateRequest(getUserId());
    	request.setPassword(password);
    	SpinnerHelper.showSpinner(mActivity);
        UserController.updateUser(request, passwordHandler);
    }
    
    private void showError(String message) {
    	SafeToast.show(message, Toast.LENGTH_SHORT);
    }
    
    /**
     * Prefers the fragment when one is set and otherwise uses the activity only if it is a
     * SettingsActivity; in both cases areAdsRemoved queries the inventory again for the ad view.
     */
    @EventBusCallable
    public void onEventAsync(InventoryEvent inventoryEvent) {
    	if (mFragment!= null) {
    		mFragment.setCurrencyTextView();
    		mFragment.setViewForRemoveAds(areAdsRemoved());
    	} else if (mActivity != null && mActivity instanceof SettingsActivity) {
			((SettingsActivity) mActivity).setCurrencyTextView();
			((SettingsActivity) mActivity).setViewForRemoveAds(areAdsRemoved());
		}
    }

    /**
     * Stores the Google credentials locally before the server update, so they stay saved even if
     * the update fails. Server errors are ignored and only success shows a toast.
     */
    @EventBusCallable
    public void onEvent(GoogleAuthActivity.GoogleAuthSuccessEvent event) {
        Authentication.Credentials credentials = new Authentication.Credentials();
        credentials.setProvider(Authentication.Provider.Google);
        credentials.setToken(event.getGoogleAccessToken());
        credentials.setEmail(event.getEmail());
        Preferences.set(credentials);

        UserUpdateRequest updateRequest = new UserUpdateRequest(Preferences.getInstance().getUserId());
        updateRequest.setGoogleAccessToken(event.getGoogleAccessToken());
        UserController.updateUser(updateRequest, new UserController.UpdateListener() {
            @Override
            public void onSuccess() {
                SafeToast.show("Connected to Google!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(int status, String message) {}
        });
    }
}
