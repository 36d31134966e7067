package com.renvifen.core.modules.invite.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.invite.contacts.FacebookContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's Facebook friends as the server knows them.
 */
public class FriendListResponse {
    @Expose
    private List<FacebookContact> friends = new ArrayList<FacebookContact>();

    public List<FacebookContact> getFriends() {
        return friends;
    }
}
