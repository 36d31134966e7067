package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;

/** The answer to a login or a user creation: the user and the session opened for it. */
public class LoginResponse extends UserGetResponse {
    @Expose
    private String sessionToken;
    @Expose
    private String accessToken;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
