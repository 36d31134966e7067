package com.cydero.core;

/**
 * The login service for the Unity side.
 */
public class LoginService extends CoreService {

    /**
     * Posted on the app's event bus when a login completes.
     */
    public static class LoginCompleteEvent {
        private final String sessionToken;
        private final long userId;
        private final String accessToken;

        public LoginCompleteEvent(String sessionToken, long userId, String accessToken) {
            this.sessionToken = sessionToken;
            this.userId = userId;
            this.accessToken = accessToken;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public long getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
