package com.cydero.core;

/**
 * The login service for the Unity side.
 */
public class LoginService extends CoreService {

    /**
     * Posted on the app's event bus when a login completes.
     */
    public static class LoginCompleteEvent {
        public LoginCompleteEvent(String sessionToken, long userId, String accessToken) {
        }
    }
}
