/*
 * Part of the game server stand-in: the paths of the social area's requests (picture upload,
 * invite incentives, invitations, Facebook friends, aid inbox). User get and update are ApiRoutes'.
 * State: "aidReceived", "aidRequested", "aidSuggestions" (JsonArray of friends: FacebookId, Name,
 * AvatarUrl, and FacebookRequestId for received aid), "incentives" (JsonObject with SmsIncentive),
 * "facebookFriends" (JsonArray of UserId, Name, FacebookUid, PictureUrl), "invitations" (Map of
 * invite code to the invited count).
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Answers the social requests from lists kept in the server's shared state rather than per caller,
 * so the friends, aid inbox and suggestions are the same for every user, unlike a real social
 * service, where each user sees their own.
 */
final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(final GameServer s) {
        s.state.put("aidReceived", new JsonArray());
        s.state.put("aidRequested", new JsonArray());
        s.state.put("aidSuggestions", new JsonArray());
        s.state.put("facebookFriends", new JsonArray());
        s.state.put("invitations", new HashMap<String, Integer>());
        s.state.put("incentives", new JsonParser().parse("{\"SmsIncentive\":{\"MaximumInvitesAllowed\":10,"
                + "\"IncentiveDenominator\":2,\"Credit\":{\"CommodityKey\":\"Coins\",\"CommodityId\":1,\"Quantity\":5}}}"));

        s.route("POST", "v3/users/(\\d+)/picture", call -> {
            ApiRoutes.User user = ApiRoutes.users(s).get(Long.parseLong(call.match.group(1)));
            if (user == null) {
                throw new GameServer.Fail(404, 4001, "No such user");
            }
            // The request body is ignored: no image is stored, and the picture URL is only built
            // from the user id and the number of calls so far.
            user.pictureUrlMedium = s.baseUrl() + "pictures/" + user.userId + "-" + s.calls.size() + ".jpg";
            return user;
        });
        s.route("GET", "v3/incentives", call -> s.state.get("incentives"));
        s.route("GET", "v2/friends", call -> object("Friends", (JsonElement) s.state.get("facebookFriends")));
        s.route("POST", "v3/invitations/batch", call -> invitation(s, call.body.getAsJsonArray("Invitees")));
        s.route("POST", "v3/invitations/facebook", call -> invitation(s, call.body.getAsJsonArray("FacebookUids")));
        s.route("POST", "v3/users/(\\d+)/invitations", call -> invitation(s, call.body.getAsJsonArray("Invitees")));
        s.route("POST", "v3/invitations/([^/]+)/reward", call -> {
            Integer invited = invitations(s).remove(call.match.group(1));
            if (invited == null) {
                throw new GameServer.Fail(404, 404, "No such invitation");
            }
            JsonObject incentive = ((JsonObject) s.state.get("incentives")).getAsJsonObject("SmsIncentive");
            JsonObject credit = incentive.getAsJsonObject("Credit");
            int sent = Math.min(call.body.get("SentCount").getAsInt(), Math.min(invited, incentive.get("MaximumInvitesAllowed").getAsInt()));
            JsonObject reward = new JsonObject();
            reward.add("CommodityKey", credit.get("CommodityKey"));
            reward.add("CommodityId", credit.get("CommodityId"));
            reward.addProperty("Quantity", sent / incentive.get("IncentiveDenominator").getAsInt() * credit.get("Quantity").getAsInt());
            return reward;
        });

        s.route("GET", "v3/aid/inbox", call -> {
            JsonObject inbox = object("AidReceived", (JsonElement) s.state.get("aidReceived"));
            inbox.add("AidRequested", (JsonElement) s.state.get("aidRequested"));
            return inbox;
        });
        s.route("GET", "v3/aid/suggestions", call -> object("Suggestions", (JsonElement) s.state.get("aidSuggestions")));
        s.route("POST", "v3/aid/accept", call -> {
            JsonObject results = new JsonObject();
            for (JsonElement id : call.body.getAsJsonArray("FacebookRequestIds")) {
                JsonObject result = new JsonObject();
                boolean found = remove(s, "aidReceived", "FacebookRequestId", ids(id));
                result.addProperty("Success", found);
                if (!found) {
                    JsonObject error = new JsonObject();
                    error.addProperty("Code", 404);
                    error.addProperty("HttpCode", 404);
                    error.addProperty("Message", "This aid is gone");
                    result.add("Error", error);
                }
                results.add(id.getAsString(), result);
            }
            return object("Results", results);
        });
        s.route("POST", "v3/aid/send", call -> {
            remove(s, "aidRequested", "FacebookId", ids(call.body.get("RecipientFacebookIds")));
            return new JsonObject();
        });
        s.route("POST", "v3/aid/request", call -> {
            remove(s, "aidSuggestions", "FacebookId", ids(call.body.get("FacebookIds")));
            return new JsonObject();
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> invitations(GameServer s) {
        return (Map<String, Integer>) s.state.get("invitations");
    }

    /** A new invitation of these people: its text and its code. */
    private static JsonObject invitation(GameServer s, JsonArray invited) {
        String code = "INV" + (invitations(s).size() + 1) + "-" + s.calls.size();
        invitations(s).put(code, invited.size());
        JsonObject answer = object("InviteCode", new JsonPrimitive(code));
        answer.addProperty("Message", "Come roll with me! Get the game at http://www.gamestudio.example/i/" + code);
        return answer;
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static Set<String> ids(JsonElement element) {
        Set<String> ids = new HashSet<String>();
        if (element.isJsonArray()) {
            for (JsonElement id : element.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        } else {
            ids.add(element.getAsString());
        }
        return ids;
    }

    /** Removes the entries of the state list whose field is one of the ids; true if any was. */
    private static boolean remove(GameServer s, String list, String field, Set<String> ids) {
        boolean removed = false;
        for (Iterator<JsonElement> it = ((JsonArray) s.state.get(list)).iterator(); it.hasNext(); ) {
            JsonObject entry = it.next().getAsJsonObject();
            if (entry.has(field) && ids.contains(entry.get(field).getAsString())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
