/*
 * Sends a POST to v3/users/search whose only field, marked @Expose for Gson, is the name text
 * given to the constructor.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/**
 * Finds the users whose name holds the text.
 */
public class UserSearchRequest extends APIRequest {
    @Expose private String name;

    public UserSearchRequest(String name) {
        super(Request.Method.POST, "v3/users/search");
        this.name = name;
    }
}
