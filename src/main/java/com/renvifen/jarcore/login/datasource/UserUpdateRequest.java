/*
 * Builds a PUT whose path carries the user id and whose body carries name, email, password and
 * Google access token as exposed fields. Each field is filled through its own setter.
 */
package com.renvifen.jarcore.login.datasource;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/** Changes the fields that were set; the others are left out of the body. */
public class UserUpdateRequest extends APIRequest {
    @Expose
    private String name;
    @Expose
    private String email;
    @Expose
    private String password;
    @Expose
    private String googleAccessToken;

    public UserUpdateRequest(long userId) {
        // The id goes in the path, not the body: userId 42 gives "v3/users/42".
        super(Request.Method.PUT, "v3/users/" + userId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }
}
