/*
 * Fills the server's aid lists directly: two received aids with request ids r1 and r2, one request
 * and one suggestion. It then opens the aid inbox and waits for four rows. Each row is read as its
 * text, with newlines turned into spaces, plus its button label, and the expected string fixes
 * their order. Clicking the second row's button must remove one row and send an accept call
 * carrying only that row's request id.
 */
package com.cydero.viewutils.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.GameServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.social.aid.AidInboxActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aid inbox joins its three sections (received, requested, suggested) into one list. */
@RunWith(RobolectricTestRunner.class)
public class RecursiveAdapterTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sectionsFollowEachOtherAndARowsButtonActsOnItsOwnItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        JsonParser json = new JsonParser();
        // The entries are appended to the server's state lists before the inbox opens, so its
        // first load includes them.
        JsonArray received = (JsonArray) server.state.get("aidReceived");
        received.add(json.parse("{\"FacebookId\":\"11\",\"Name\":\"Bea\",\"FacebookRequestId\":\"r1\"}"));
        received.add(json.parse("{\"FacebookId\":\"12\",\"Name\":\"Eve\",\"FacebookRequestId\":\"r2\"}"));
        ((JsonArray) server.state.get("aidRequested")).add(json.parse("{\"FacebookId\":\"13\",\"Name\":\"Cal\"}"));
        ((JsonArray) server.state.get("aidSuggestions")).add(json.parse("{\"FacebookId\":\"14\",\"Name\":\"Dee\"}"));

        AidInboxActivity activity = Robolectric.buildActivity(AidInboxActivity.class,
                new Intents.Builder(Intents.AID_INBOX_VIEW).toIntent()).setup().get();
        final ListView list = activity.findViewById(R.id.aid_inbox_list);
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 4);
        List<String> rows = new ArrayList<String>();
        // getView(i, null, list) builds each row fresh, independent of whether the ListView has
        // laid out its children.
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.textView)).getText().toString().replace('\n', ' ');
            rows.add(text + " / " + ((TextView) row.findViewById(R.id.button)).getText());
        }
        assertEquals("[Bea sent you aid / Accept, Eve sent you aid / Accept, Cal needs aid / Help, Dee needs aid / Help]",
                rows.toString());

        // Index 1 is Eve's row. The button is clicked on a fresh view, so its listener must be
        // bound to the item at that position.
        list.getAdapter().getView(1, null, list).findViewById(R.id.button).performClick();
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 3);
        // findFirst().get() throws if no v3/aid/accept call was recorded. The body must carry
        // ["r2"], which shows the click acted on Eve and not on Bea.
        GameServer.Call accept = server.calls.stream().filter(c -> c.path.equals("v3/aid/accept")).findFirst().get();
        assertEquals("[\"r2\"]", accept.body.get("FacebookRequestIds").toString());
    }
}
