/*
 * Sends API requests through APIAsyncClient to a local server with a signed-in user. One shared
 * typed handler records whatever it receives in one list: the parsed response on success, the
 * APIError on a failure answer, or the Throwable on an error. await idles until the first entry
 * arrives and returns it. The tests cover a parsed user sent with the session-token header, an
 * unknown user giving the server's error codes, and an unparsable body reaching onError as
 * Volley's ParseError.
 */
package com.renvifen.core.api;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.modules.settings.api.UserGetRequest;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class APIAsyncClientTest {
    private GameServer server;
    private ApiRoutes.User ann;
    private final List<Object> results = new ArrayList<Object>();

    /**
     * The anonymous TypeToken keeps the full generic type APIResponse<UserGetResponse>, which
     * erasure would otherwise lose, so the body can be parsed into it.
     */
    private final TypedAsyncHttpResponseHandler<UserGetResponse> handler =
            new TypedAsyncHttpResponseHandler<UserGetResponse>(new TypeToken<APIResponse<UserGetResponse>>() { }) {
                @Override
                public void onSuccess(APIResponse<UserGetResponse> response) {
                    results.add(response);
                }

                @Override
                public void onFailure(APIResponse<UserGetResponse> response) {
                    results.add(response.getError());
                }

                @Override
                public void onError(Throwable error) {
                    results.add(error);
                }
            };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ann = TestServers.signIn(context, server, "Ann");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first recorded result; waiting is delegated to TestServers.idleUntil.
     */
    private Object await() throws Exception {
        TestServers.idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void answerReachesHandlerParsed() throws Exception {
        // The anonymous subclass gives this request its own class, so
        // isRunning(request.getClass()) tracks just this call. It must be true right after run and
        // false once the answer has been handled.
        APIRequest request = new UserGetRequest(ann.userId) { };
        APIAsyncClient.run(request, handler);
        assertTrue(APIAsyncClient.isRunning(request.getClass()));

        APIResponse<?> response = (APIResponse<?>) await();
        assertEquals("Ann", ((UserGetResponse) response.getData()).getName());
        assertEquals(200, response.getStatusCode());
        // The last recorded server call is this request, and its x-session-token header must equal
        // the token from sign-in.
        assertEquals(ann.sessionToken, server.calls.get(server.calls.size() - 1).headers.get("x-session-token"));
        assertFalse(APIAsyncClient.isRunning(request.getClass()));
    }

    @Test
    public void errorStatusReachesFailureWithServersError() throws Exception {
        // User 99 was never added, so the server answers 404 with error code 4001, and onFailure
        // records the APIError.
        APIAsyncClient.run(new UserGetRequest(99), handler);

        APIError error = (APIError) await();
        assertEquals(4001, error.getCode());
        assertEquals(404, error.getHttpCode());
    }

    @Test
    public void unparsableBodyReachesErrorPath() throws Exception {
        // This route answers with a bare JSON string, which cannot become a UserGetResponse, so
        // the handler's onError receives a ParseError.
        server.route("GET", "v3/odd", call -> new JsonPrimitive("not a user"));
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/odd") { }, handler);

        assertTrue(await() instanceof ParseError);
    }
}
