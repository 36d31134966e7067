/*
 * Tests the invite screens against a local GameServer and a fake address book registered as the
 * contacts provider. start() starts the server, signs Ann in and registers AddressBook, and each
 * test calls it before building an invite activity. The tests cover search filtering, a number
 * carrying the device's calling code, the incentive header, the invitation and SMS sent from the
 * composer, the composer surviving a rebuild of the screen, and a failed send. tearDown hides the
 * spinner and stops the server, so neither carries into the next test.
 */
package com.renvifen.core.modules.invite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.SearchView;

import com.cydero.server.GameServer;
import com.cydero.viewutils.ModelDrivenListView;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.invite.api.v3.IncentiveGetRequest;
import com.renvifen.core.util.SpinnerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTabFragmentTest {
    private GameServer server;

    /** An address book holding Dee's mobile number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the column list the app asks for. MatrixCursor.addRow throws unless
            // the row has exactly one value per column, so the five values must match the app's
            // projection in count and order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI gets an empty cursor with the same columns, so queries there find no
            // contacts.
            if (uri.equals(Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{7L, "Dee", "555-123-4567", Phone.TYPE_MOBILE, null});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing: insert returns null, and delete and update report zero rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Dee, and Eve, whose mobile number carries the calling code and another area code. */
    public static class AddressBookWithEve extends AddressBook {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cast holds because the parent always builds a MatrixCursor, and Eve's row is
            // added after Dee's.
            MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, args, sortOrder);
            if (uri.equals(Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{8L, "Eve", "+1 212-555-0100", Phone.TYPE_MOBILE, null});
            }
            return cursor;
        }
    }

    @After
    public void tearDown() {
        // A failed send can leave the spinner showing, so it is hidden after each test.
        SpinnerHelper.hideSpinner();
        server.stop();
    }

    /** The app started with a signed-in player, with Dee in the address book. */
    private void start() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        TestServers.signIn(RuntimeEnvironment.getApplication(), server, "Ann");
        // After this, contact queries from the app reach AddressBook, which holds Dee only.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void aSearchShowsItsMatchesOnlyAndTheSmsTabItsContacts() throws Exception {
        start();
        IncentivizedMultiInviteActivity activity = Robolectric.buildActivity(IncentivizedMultiInviteActivity.class,
                new Intents.Builder(Intents.INVITE_VIEW).toIntent()).setup().get();
        // The SMS tab is opened by clicking, and the looper is drained so its contact list is
        // loaded.
        activity.findViewById(R.id.invite_tab_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ModelDrivenListView<?> list = activity.findViewById(R.id.contactList);
        // Two entries are a letter heading and Dee's row, going by the four-entry count asserted
        // once Eve is added.
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 2);

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("zz", false);
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aNumberWithTheDevicesCallingCodeIsOfferedForSms() throws Exception {
        start();
        // The test registers the provider that includes Eve and relies on it being the one
        // queried.
        Robolectric.setupContentProvider(AddressBookWithEve.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+1 415-555-0199");
        IncentivizedInviteActivity activity = Robolectric.buildActivity(IncentivizedInviteActivity.class).setup().get();
        final ModelDrivenListView<?> list = activity.findViewById(R.id.contactList);
        // The wait ends once more than one entry is shown, and then the exact count is checked.
        TestServers.idleUntil(() -> list.getAdapter().getCount() > 1);

        // a letter heading and a row for each of Dee and Eve
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void theIncentiveFetchedAtStartShowsOnTheFirstOpening() throws Exception {
        start();
        // The app's start-up work, which fetches the incentives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServers.idleUntil(() -> !APIAsyncClient.isRunning(IncentiveGetRequest.class));

        IncentivizedInviteActivity activity = Robolectric.buildActivity(IncentivizedInviteActivity.class).setup().get();

        // progressHeader is visible when the screen shows the fetched incentive.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressHeader).getVisibility());

        // Home's invite (GameListFragment) asks for no reward: its SMS tab offers none.
        IncentivizedMultiInviteActivity fromHome = Robolectric.buildActivity(IncentivizedMultiInviteActivity.class,
                new Intents.Builder(Intents.INCENTIVIZED_MULTI_INVITE_VIEW).add("disableIncentives", true).toIntent()).setup().get();
        fromHome.findViewById(R.id.invite_tab_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fromHome.findViewById(R.id.progressHeader).getVisibility());
    }

    @Test
    public void anInviteBySmsBuildsTheMessage() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        IncentivizedInviteActivity activity = Robolectric.buildActivity(IncentivizedInviteActivity.class).setup().get();
        InviteTabFragment tab = (InviteTabFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ModelDrivenListView<?> list = activity.findViewById(R.id.contactList);
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 2);

        // Position 1 is Dee's row, since position 0 is the letter heading.
        list.setItemChecked(1, true);
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // The composer is a dialog fragment tagged "sms_compose" and is added after the send
        // action, so the test waits for it before pressing its positive button.
        TestServers.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sms_compose") != null);
        DialogFragment compose = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sms_compose");
        ((AlertDialog) compose.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // server.calls records each request. The first one whose path ends in /invitations must
        // list Dee's number exactly as stored in the address book.
        String number = server.calls.stream().filter(c -> c.path.endsWith("/invitations")).findFirst().get()
                .body.getAsJsonArray("Invitees").get(0).getAsJsonObject().get("PhoneNumber").getAsString();
        assertEquals("555-123-4567", number);
        // ShadowSmsManager records the last text sent, which gives both the number it went to and
        // the message body.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("555-123-4567", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("Come roll with me!"));
    }

    @Test
    public void theSmsComposerStillSendsAfterTheScreenIsRebuilt() throws Exception {
        start();
        ActivityController<IncentivizedInviteActivity> screen = Robolectric.buildActivity(IncentivizedInviteActivity.class).setup();
        InviteTabFragment tab = (InviteTabFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ModelDrivenListView<?> list = screen.get().findViewById(R.id.contactList);
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 2);
        list.setItemChecked(1, true);
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        TestServers.idleUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("sms_compose") != null);

        // recreate destroys the activity and builds a new one, and the fragment manager restores
        // the composer under the same tag. screen.get() then returns the new activity, and the
        // restored composer must still send to Dee.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment compose = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("sms_compose");
        ((AlertDialog) compose.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("555-123-4567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void anInviteThatCannotBeCreatedHidesTheSpinner() throws Exception {
        start();
        IncentivizedInviteActivity activity = Robolectric.buildActivity(IncentivizedInviteActivity.class).setup().get();
        InviteTabFragment tab = (InviteTabFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ModelDrivenListView<?> list = activity.findViewById(R.id.contactList);
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 2);

        list.setItemChecked(1, true);
        // Stopping the server before the send makes the invitation request fail.
        server.stop();
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // The latest dialog is expected to be the spinner. Once it is no longer showing, the
        // failure toast must be the latest toast.
        TestServers.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.no_invitation_sent), ShadowToast.getTextOfLatestToast());
    }
}
