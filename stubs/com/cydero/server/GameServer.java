/*
 * Stand-in for the game's server (not rebuilt here): a small local HTTP server on the JDK's
 * com.sun.net.httpserver with in-memory state. Each area registers the paths that its request
 * classes name; answers are JSON envelopes {"Data": ...} or {"Error": {...}} built from the requests.
 */
package com.cydero.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    /** Answers one call; the returned value becomes "Data" (a JsonElement, or anything Gson can write). */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a route to answer with an error envelope. */
    public static class Fail extends RuntimeException {
        final int httpCode;
        final int code;

        public Fail(int httpCode, int code, String message) {
            super(message);
            this.httpCode = httpCode;
            this.code = code;
        }
    }

    public static class Call {
        public String method;
        public String path;
        public Matcher match;
        public Map<String, String> headers = new HashMap<String, String>();
        /** The body parsed as a JSON object, or an empty object. */
        public JsonObject body = new JsonObject();
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, Pattern pattern, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.route = route;
        }
    }

    /** In-memory state shared by the areas' routes, by name. */
    public final Map<String, Object> state = new HashMap<String, Object>();
    /** Every call received, in order. */
    public final List<Call> calls = new ArrayList<Call>();
    private final List<Entry> routes = new ArrayList<Entry>();
    private final HttpServer server;

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        ApiRoutes.register(this);
        CoreRoutes.register(this);
        StoreRoutes.register(this);
        SocialRoutes.register(this);
        GameRoutes.register(this);
        HomeRoutes.register(this);
        TournamentRoutes.register(this);
        AnalyticsRoutes.register(this);
        AdRoutes.register(this);
        UserRoutes.register(this);
        AchievementRoutes.register(this);
        ScratcherRoutes.register(this);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a route; pathRegex matches the whole path (no leading slash, no query). */
    public void route(String method, String pathRegex, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathRegex), route));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        InputStream in = exchange.getRequestBody();
        try {
            JsonElement parsed = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) {
                call.body = parsed.getAsJsonObject();
            }
        } catch (RuntimeException notJson) {
            // multipart or empty bodies keep the empty object
        }
        synchronized (this) {
            calls.add(call);
        }
        JsonObject envelope = new JsonObject();
        int status = dispatch(call, envelope);
        byte[] out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Runs the route that answers the call, fills its envelope and returns the HTTP status. */
    int dispatch(Call call, JsonObject envelope) {
        Entry found = null;
        for (Entry e : routes) {
            Matcher m = e.pattern.matcher(call.path);
            if (e.method.equalsIgnoreCase(call.method) && m.matches()) {
                call.match = m;
                found = e;
                break;
            }
        }
        try {
            if (found == null) {
                throw new Fail(404, 404, "No route for " + call.method + " " + call.path);
            }
            Object data;
            synchronized (this) {
                data = found.route.handle(call);
            }
            envelope.add("Data", data instanceof JsonElement ? (JsonElement) data : Json.GSON.toJsonTree(data));
            return 200;
        } catch (Fail f) {
            envelope.add("Error", error(f.code, f.httpCode, f.getMessage()));
            return f.httpCode;
        } catch (Exception e) {
            envelope.add("Error", error(500, 500, String.valueOf(e)));
            return 500;
        }
    }

    private static JsonObject error(int code, int httpCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("HttpCode", httpCode);
        error.addProperty("Message", message);
        return error;
    }
}
