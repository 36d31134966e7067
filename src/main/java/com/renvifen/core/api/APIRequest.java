package com.renvifen.core.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.RetryPolicy;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.GameContext;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the game server. Subclasses pass the Volley method and the path below the base URL,
 * and declare their body as {@code @Expose} fields, which are sent as JSON.
 */
public class APIRequest {
    /** Default SharedPreferences key that overrides the string resource api_base_url. */
    public static final String BASE_URL_KEY = "apiBaseUrl";

    private final transient int method;
    private final transient String path;
    private transient File file;
    private transient AsyncHttpResponseHandler httpResponseHandler;
    private transient RetryPolicy retryPolicy;

    /**
     * @param method a {@link com.android.volley.Request.Method} constant
     * @param path   the path below the base URL, without a leading slash, e.g. "v3/users/12"
     */
    protected APIRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public int getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        Context context = Application.getContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BASE_URL_KEY, context.getString(R.string.api_base_url)) + path;
    }

    public File getFile() {
        return file;
    }

    /** A non-null file is sent as the multipart part "picture" instead of the JSON body. */
    protected void setFile(File file) {
        this.file = file;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        GameContext game = GameContext.getInstance();
        headers.put("X-Game", game.getGameName());
        headers.put("X-Api-Version", String.valueOf(game.getApiVersion()));
        String session = Preferences.getInstance().getSessionToken();
        if (session != null) {
            headers.put("X-Session-Token", session);
        }
        return headers;
    }

    public byte[] getBody() {
        return JsonParser.getDeserializingInstance().toJson(this).getBytes(Charset.forName("UTF-8"));
    }

    public AsyncHttpResponseHandler getHttpResponseHandler() {
        return httpResponseHandler;
    }

    public void setHttpResponseHandler(AsyncHttpResponseHandler httpResponseHandler) {
        this.httpResponseHandler = httpResponseHandler;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public APIRequest toAPIRequest() {
        return this;
    }
}
