/*
 * Runs the tablet home screen as two panes: the left pane (split_left) holds navigation screens
 * such as the game list, chat, store and invite screens, and the right pane (split_right) holds
 * the game fragment. Intents reach handleIntent from the overridden startActivity, from
 * onActivityResult, and from onNewIntent, which only stores the intent until handleIntentIfNeeded
 * runs. handleIntent matches the target action and then swaps or pops left-pane fragments or
 * forwards the intent to a current fragment; anything it does not claim goes on to the platform's
 * startActivity. When the sliding drawer is configured, the left pane sits in a DrawerLayout below
 * the action bar, and opening or closing the drawer also shows or hides the action bar and the
 * layout. The Unity player gets configuration and focus changes, and an overlay view can be placed
 * over the game layout.
 */
package com.renvifen.core.modules.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.TargetActionToFragmentInstanceFunction;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.GameFragment;
import com.renvifen.core.modules.game.UnityOverlayView;
import com.renvifen.core.modules.game.V2GameController;
import com.renvifen.core.modules.game.V2GameFragment;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteTabbedFragment;
import com.renvifen.core.modules.invite.InviteFragment;
import com.renvifen.core.modules.invite.RematchFragment;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.newGameMenu.SearchUserFragment;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * An activity which represents home on a tablet. Uses two panes.
 */
public class HomeTabletActivity extends AbstractHomeActivity implements IntentHandler {

    /**
     * Assigned in onCreate and not cleared here, so getInstance returns the most recently created
     * activity.
     */
    private static HomeTabletActivity instance = null;
    PlaceHolderFragment placeHolderFragment;
    /**
     * Makes homeSetup run once per activity instance; homeSetup sets it to true as its last step.
     */
    boolean homeSetupDone = false;
    /**
     * Starts as true so the launch intent is handled on the first handleIntentIfNeeded call;
     * onNewIntent sets it to true again for each later intent.
     */
    boolean newIntentReceived = true;
    /**
     * Assigned only in the sliding-drawer branch of setContentView, so it stays null with the
     * split layout.
     */
    private DrawerLayout drawerLayout;
    /**
     * The overlay currently attached to gameBaseLayout, kept so setOverlay can remove it before it
     * adds the next one.
     */
    private UnityOverlayView unityOverlayView;

    @Override
    void setContentView() {
        if (Config.USES_SLIDING_DRAWER) {

            // The setRequestedOrientation override below ignores this argument and decides from
            // Config.useSlidingDrawer().
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.sliding_drawer_activity);
            placeHolderFragment = new PlaceHolderFragment();

            drawerLayout = (DrawerLayout) findViewById(R.id.main);

            TypedValue tv = new TypedValue();
            // Resolves the theme's action bar height to pixels. For example, a 56dp bar at density
            // 2.0 gives a 112px top margin, so the drawer opens below the bar and not under it.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                // Apply margin as layout param to offset drawer below actionBar
                ((ViewGroup.MarginLayoutParams) drawerLayout.getLayoutParams()).setMargins(0, actionBarHeight, 0, 0);
            }

            // Ties drawer state to visibility: dragging makes the layout visible, opening shows
            // the action bar, and closing hides the bar, the keyboard and the whole layout.
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View view, float v) {

                }

                @Override
                public void onDrawerOpened(View view) {
                    if (actionBar != null) {
                        actionBar.show();
                    }
                }

                @Override
                public void onDrawerClosed(View view) {
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                    dismissKeyboard();
                    hideDrawerLayout();
                }

                @Override
                public void onDrawerStateChanged(int i) {
                    if (i == DrawerLayout.STATE_DRAGGING) {
                        // The layout is GONE after each close, so it has to become visible as soon
                        // as a drag starts, or the drawer cannot be drawn while it is pulled.
                        showDrawerLayout();
                    }
                }
            });
        } else {
            setContentView(R.layout.split_activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so code reached during base setup through getInstance already
        // sees this activity.
        instance = this;

        super.onCreate(savedInstanceState);
        // A pending redirect goes through the overridden startActivity, so handleIntent can show
        // it inside this activity; only an intent it does not claim leaves the activity.
        Intent intent = Application.takeRedirectIntent();
        if (intent != null) {
            startActivity(intent);
        }

        // Added without a back stack entry, which makes the placeholder the root of the left pane.
        swapFragment(new PlaceHolderFragment(), false);

        if (Config.GAME == Enums.Games.DICE) {
            // In DICE builds the right pane gets its game fragment at creation; in other builds
            // nothing here fills it.
            swapGameFragment(Application.getInstance().getFragmentInstance(GameFragment.class));
        }

        // onBackPressed overwrites this setting on every press, depending on the back stack depth.
        setLetFragmentManagerHandleBack(true);

    }

    @Override
    protected void homeSetupIfNeeded() {
        if (!homeSetupDone) {
            homeSetup();
        }
    }

    @Override
    protected void handleIntentIfNeeded() {
        // Cleared before dispatch, so the same intent is not handled twice; a later onNewIntent
        // sets it again.
        if (newIntentReceived) {
            newIntentReceived = false;
            handleIntent(getIntent());
        }
    }


    private void homeSetup() {

        if (Config.GAME == Enums.Games.DICE) {
            // Checks again for a redirect intent in DICE builds and routes it through
            // startActivity, as onCreate does.
            Intent intent = Application.takeRedirectIntent();
            if (intent != null) {
                Timber.d("Continuing with intent: %s", intent.getAction());
                startActivity(intent);
            }
        }

        // Stored credentials count as a login here, so the home screen starts in the logged-in
        // state without a login flow.
        if (Preferences.haveCredentials()) {
            onLoginEvent();
        }

        homeSetupDone = true;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The Unity player needs every configuration change that this activity receives.
        Application.getUnityPlayer().configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Application.getUnityPlayer().windowFocusChanged(hasFocus);
    }

    @Override
    public void startActivity(Intent intent) {
        // setIntent comes first, so getIntent reflects the latest request even when handleIntent
        // consumes it.
        setIntent(intent);
        if (!handleIntent(intent)) {
            super.startActivity(intent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only records the intent; the work happens on the next handleIntentIfNeeded call.
        setIntent(intent);
        newIntentReceived = true;
    }

    @Override
    protected void onAction(String action, Bundle extras) {
        // The action goes to the game pane first, then to the left pane; a missing fragment in
        // either pane is skipped.
        BaseFragment gameFragment = getCurrentGameFragment();
        if (gameFragment != null) {
            gameFragment.onAction(action, extras);
        }
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onAction(action, extras);
        }
    }

    @Override
    public boolean handleIntent(Intent intent) {

        // Stays true unless the action is settings.VIEW or matches no branch; false makes
        // startActivity pass the intent to the platform.
        boolean handled = true;

        BaseFragment currentFragment = getCurrentFragment();

        // home.VIEW has three cases: the exit flag finishes the splash screen and this activity;
        // missing credentials start the default login flow; otherwise the login state is refreshed
        // and the left pane returns to the game list, or an existing list receives the intent.
        if (Intents.isTargetAction(intent, "home.VIEW")) {
            if (intent.getBooleanExtra("home.EXIT", false)) {
                SplashActivity.kill();
                kill();
                finish();
            } else if (!Preferences.haveCredentials()) {
                LoginFlow.constructDefaultLoginFlow(this, null).start();
            } else {
                onLoginEvent();
                if (currentFragment instanceof GameListFragment) {
                    currentFragment.onNewIntent(intent);
                } else {
                    popToGameList();

                    // The HomeActivityOnResume flow injection runs only when the game list had to
                    // be restored, not when it was already showing.
                    FlowManager.execute(Flow.InjectionPoint.HomeActivityOnResume, null, this);
                }

                if (Config.useSlidingDrawer()) {
                    // Posting to the UI thread queue runs openDrawer after the fragment
                    // transaction work that is already queued.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openDrawer();
                        }
                    });
                }
            }
        } else if (Intents.isTargetAction(intent, "chat.VIEW")) {
            // With an empty back stack, the game list is pushed first as a stacked entry, so Back
            // from chat returns to the list rather than past it.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                swapFragment(Application.getInstance().getFragmentInstance(GameListFragment.class), true);
            }
            swapFragment(new ChatFragment());
        } else if (Intents.isTargetAction(intent, "game.VIEW")) {

            BaseFragment gameFragment = getCurrentGameFragment();
            if (gameFragment instanceof V2GameFragment) {

                // A missing game.isTournament extra counts as false.
                boolean isTournament = false;
                if (intent.hasExtra("game.isTournament")) {
                    isTournament = intent.getBooleanExtra("game.isTournament", false);
                }

                // A tournament mode that differs from the showing fragment replaces it with a
                // fresh instance; with a matching mode, a local game is loaded by game.id into the
                // shared controller, with a toast when storage has none.
                if (((V2GameFragment) gameFragment).isTournament() != isTournament) {
                    swapGameFragment(((V2GameFragment) gameFragment).getInstance());
                } else {
                    if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false)) {
                        DiceGame game = Application.getStorage().get(intent.getStringExtra("game.id"), DiceGame.class);
                        if (game != null) {
                            V2GameController.getInstance().setGame(game);
                        } else {
                            Toast.makeText(this, R.string.error_loading_game, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                gameFragment.onNewIntent(intent);
            }

            // These menu, invite, search and placeholder screens are reset to the game list when a
            // game opens; any other screen stays, and the list is only put in when the pane is
            // empty, nothing is stacked and no flow is running.
            if (currentFragment instanceof NewGameMenuFragment || currentFragment instanceof InviteFragment || currentFragment instanceof RematchFragment
                    || currentFragment instanceof SearchUserFragment || currentFragment instanceof IncentivizedMultiInviteTabbedFragment
                    || currentFragment instanceof PlaceHolderFragment) {
                popToGameList();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !FlowManager.isFlowRunning()) {
                    if (currentFragment == null) {
                        swapFragment(Application.getInstance().getFragmentInstance(GameListFragment.class), false);
                    }
                }
            }

            closeDrawer();
        } else if (Intents.isTargetAction(intent, "tutorial.VIEW")) {
            if (Config.GAME == Enums.Games.DICE) {
                handleIntent(new Intents.Builder("home.VIEW").toIntent());
            } else {
                // Non-DICE builds show the tutorial as a sample game in the right pane; DICE
                // builds go back to home.
                Intents.Builder sampleGameIntent = new Intents.Builder("game.VIEW");
                sampleGameIntent.add("game.isTutorial", true);
                // Distinguish from Main Tutorial Flow
                sampleGameIntent.add("game.isTutorialFromHelp", !FlowManager.isFlowRunning());

                log(Analytics.MIXPANEL_tutorial_start);

                BaseFragment gameFragment = getCurrentGameFragment();
                gameFragment.onNewIntent(sampleGameIntent.toIntent());
            }

            if (Config.useSlidingDrawer()) {
                hideDrawerLayout();
                closeDrawer();
            }
        } else if (Intents.isTargetAction(intent, "newGameMenu.VIEW")) {
            swapFragment(Application.getInstance().getFragmentInstance(NewGameMenuFragment.class));
        } else if (Intents.isTargetAction(intent, "store.VIEW")) {
            BaseFragment storeFragment = Application.getInstance().getFragmentInstance(Config.STORE_LAYOUT.getFragment());
            swapFragment(storeFragment);
            storeFragment.setLaunchIntent(intent);

        } else if (Intents.isTargetAction(intent, "settings.VIEW")) {
            // Returning false sends settings to the platform as a normal activity start.
            handled = false;

        } else if (Intents.isTargetAction(intent, "invite.VIEW") || Intents.isTargetAction(intent, "rematch.VIEW")
                || Intents.isTargetAction(intent, "searchUser.VIEW")) {
            // These three actions swap a new fragment in each time, even if the same screen is
            // showing.
            BaseFragment fragment = TargetActionToFragmentInstanceFunction.getSharedInstance().evaluate(intent);
            swapFragment(fragment);
            fragment.setLaunchIntent(intent);
        } else if (TargetActionToFragmentInstanceFunction.handlesIntent(intent)) {
            BaseFragment fragment = TargetActionToFragmentInstanceFunction.getSharedInstance().evaluate(intent);
            // Other mapped actions reuse a showing fragment of exactly the same class through
            // onNewIntent; a swap happens only for a different class or an empty pane.
            if (currentFragment == null || !currentFragment.getClass().equals(fragment.getClass())) {
                swapFragment(fragment);
                fragment.setLaunchIntent(intent);
            } else {
                currentFragment.onNewIntent(intent);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    private void swapFragment(BaseFragment newFragment) {
        // Convenience form that always adds the swap to the back stack.
        swapFragment(newFragment, true);
    }

    private void swapFragment(Fragment newFragment, boolean addToBackStack) {

        // The keyboard is dismissed even when newFragment is null and nothing is swapped.
        dismissKeyboard();

        if (newFragment == null) {
            Timber.e("swapFragment newFragment == null ");
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment and its back stack entry are tagged with the canonical class name.
            ft.replace(R.id.split_left, newFragment, newFragment.getClass().getCanonicalName());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack) {
                ft.addToBackStack(newFragment.getClass().getCanonicalName());
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // commitAllowingStateLoss does not throw when called after state is saved, such as
            // from onActivityResult, but the change can be lost if the activity is restored.
            ft.commitAllowingStateLoss();

            // In drawer mode every successful swap opens the drawer, so the new left-pane screen
            // is visible.
            if (Config.useSlidingDrawer()) {
                openDrawer();
            }
        }
    }

    /**
     * Pops to current GameListFragment, attempts to swap fragment if it does not exist.
     */
    private void popToGameList() {
        popToRoot();
        if (!(getCurrentFragment() instanceof GameListFragment)) {
            // Swapped in without a back stack entry, so the list becomes the root and the up arrow
            // is turned off.
            swapFragment(Application.getInstance().getFragmentInstance(GameListFragment.class), false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Pops to the root, attempts to swap in a PlaceHolderFragment if it is not current.
     */
    private void popToPlaceholder() {
        popToRoot();
        if (!(getCurrentFragment() instanceof PlaceHolderFragment)) {
            swapFragment(new PlaceHolderFragment());
        }
    }

    private void popToRoot() {
        dismissKeyboard();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void swapGameFragment(BaseFragment newFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();


        // The right pane never uses the back stack and has no transition; commit() throws if it is
        // called after the activity state has been saved.
        ft.replace(R.id.split_right, newFragment, newFragment.getClass().getCanonicalName());
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        // Intentionally empty
    }



    // Forces portrait with the sliding drawer and landscape otherwise, ignoring the requested value
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Config.useSlidingDrawer()) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onBackPressed() {

        // When nothing is stacked, Back goes to the game fragment and the base class is told not
        // to pass it to the FragmentManager.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setLetFragmentManagerHandleBack(false);

            getCurrentGameFragment().onBackPressed();
        } else {
            setLetFragmentManagerHandleBack(true);
        }

        // With one entry left, this press returns to the root, so the up arrow is turned off
        // first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        super.onBackPressed();
    }

    @Override
    public void onHomePressed() {
        // At the root there is nothing to go up to, so the press is ignored.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onHomePressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result with the exit flag goes only to the base class; any other result, including
        // null data, goes through handleIntent first.
        if (data != null && data.getBooleanExtra("home.EXIT", false)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            handleIntent(data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setOverlay(UnityOverlayView unityOverlayView) {


        // Without gameBaseLayout in the current layout, the new overlay is neither attached nor
        // stored.
        RelativeLayout gameBaseLayout = (RelativeLayout) findViewById(R.id.gameBaseLayout);
        if (gameBaseLayout != null) {
            gameBaseLayout.removeView(this.unityOverlayView);

            this.unityOverlayView = unityOverlayView;
            gameBaseLayout.addView(unityOverlayView);
        }
    }

    @Override
    public void showOverlay() {
        if (unityOverlayView != null) {
            // runOnUiThread runs at once on the UI thread and posts otherwise, so callers on other
            // threads can change visibility.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unityOverlayView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideOverlay() {
        if (unityOverlayView != null) {
            // Uses the same UI-thread rule as showOverlay; GONE also removes the overlay from
            // layout.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unityOverlayView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Nullable
    private BaseFragment getCurrentFragment() {
        // Left-pane lookup, null when the pane is empty; the cast requires that every fragment
        // placed there is a BaseFragment.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.split_left);
    }

    private BaseFragment getCurrentGameFragment() {
        // Right-pane lookup, returning the game fragment that swapGameFragment placed.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.split_right);
    }

    @Override
    public ArrayList<BaseFragment> getFragments() {
        // Holds zero to two fragments, with the left pane before the game pane.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            fragments.add(currentFragment);
        }
        BaseFragment currentGameFragment = getCurrentGameFragment();
        if (currentGameFragment != null) {
            fragments.add(currentGameFragment);
        }
        return fragments;
    }

    public static HomeTabletActivity getInstance() {
        return instance;
    }

    private void hideDrawerLayout() {
        drawerLayout.setVisibility(View.GONE);
    }

    private void showDrawerLayout() {
        drawerLayout.setVisibility(View.VISIBLE);
    }

    public void closeDrawer() {
        // Does nothing without the sliding drawer; otherwise the action bar is hidden even when
        // the drawer view cannot be found.
        if (Config.useSlidingDrawer()) {
            actionBar.hide();
            View drawerView = findViewById(R.id.split_left);
            if (drawerLayout != null && drawerView != null) {
                drawerLayout.closeDrawer(drawerView);
            }
        }
    }

    public void openDrawer() {

        if (Config.useSlidingDrawer()) {
            // Retries until the action bar and drawer layout are initialized
            Runnable runOnInitialization = new Runnable() {
                @Override
                public void run() {
                    // The first check runs at once; while the action bar or drawer layout is null,
                    // it retries every 200 ms through handler.
                    if (drawerLayout == null || actionBar == null) {
                        handler.postDelayed(this, 200);
                        Timber.w("Delaying openDrawer since action bar or drawer layout isn't initialized");
                    } else {
                        actionBar.show();
                        drawerLayout.setVisibility(View.VISIBLE);
                        View drawerView = findViewById(R.id.split_left);
                        if (drawerView != null) {
                            drawerLayout.openDrawer(drawerView);
                        }
                    }
                }
            };
            runOnInitialization.run();
        }
    }

    @Nullable
    public Boolean isDrawerOpen() {
        // Tri-state result: null when no sliding drawer is used, otherwise the open state of the
        // left-pane drawer.
        Boolean isOpen = null;
        if (Config.useSlidingDrawer()) {
            View drawerView = findViewById(R.id.split_left);
            isOpen = drawerLayout.isDrawerOpen(drawerView);
        }
        return isOpen;
    }

    @Override
    public void finish() {
        super.finish();
    }

}
