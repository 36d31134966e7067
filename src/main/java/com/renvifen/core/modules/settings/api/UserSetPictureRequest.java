package com.renvifen.core.modules.settings.api;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

import java.io.File;

/**
 * Uploads a user's picture, sent as the multipart part "picture".
 */
public class UserSetPictureRequest extends APIRequest {
    public UserSetPictureRequest(long userId, File picture) {
        super(Request.Method.POST, "v3/users/" + userId + "/picture");
        setFile(picture);
    }
}
