/*
 * Checks the aid inbox screen against a local game server. One entry is seeded in the server's
 * aidReceived list and one in aidRequested, and they must appear as two rows, received first.
 * Clicking the first row's button must post its request id to v3/aid/accept and drop that row. The
 * server's recorded calls and state show what was posted.
 */
package com.renvifen.core.social.aid;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.GameServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AidInboxFragmentTest {
    /**
     * Started inside the test and stopped in tearDown.
     */
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServersRequestsAndAcceptingOnePostsIt() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        TestServers.signIn(RuntimeEnvironment.getApplication(), server, "Ann");
        ((JsonArray) server.state.get("aidReceived")).add(new JsonParser().parse("{\"FacebookId\":\"11\",\"Name\":\"Bea\",\"FacebookRequestId\":\"r1\"}"));
        ((JsonArray) server.state.get("aidRequested")).add(new JsonParser().parse("{\"FacebookId\":\"12\",\"Name\":\"Cal\"}"));

        // The list fills only once the server's aid lists arrive, hence the wait below.
        AidInboxActivity activity = Robolectric.buildActivity(AidInboxActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.aid_inbox_list);
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the received entry, Bea; row 1 is the requested one, Cal.
        View bea = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) bea.findViewById(R.id.textView)).getText().toString().startsWith("Bea"));
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView)).getText().toString().startsWith("Cal"));

        bea.findViewById(R.id.button).performClick();
        // Accepting removes Bea's row, taking the count from 2 to 1.
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 1);

        // Takes the first call to the accept path; get() throws, failing the test, if none was
        // made.
        GameServer.Call accept = server.calls.stream().filter(c -> c.path.equals("v3/aid/accept")).findFirst().get();
        // The body carries the request ids as a JSON array, here only r1, and the server's
        // received list is then empty.
        assertEquals("[\"r1\"]", accept.body.get("FacebookRequestIds").toString());
        assertEquals(0, ((JsonArray) server.state.get("aidReceived")).size());
    }
}
