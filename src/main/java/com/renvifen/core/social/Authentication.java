/*
 * Declares sign-in with an outside identity provider. login returns nothing and reports its
 * outcome through separate success, failure and cancel listeners, with success carrying
 * Credentials. Credentials is a mutable holder tagged with the Provider that issued it.
 */
package com.renvifen.core.social;

import android.app.Activity;

/**
 * Signing in with an outside identity provider.
 */
public interface Authentication {

    /**
     * The outcome arrives only through the listener arguments, since the method returns nothing.
     */
    void login(Activity activity, OnAuthenticationSuccessListener successListener,
               OnAuthenticationFailureListener failureListener, OnAuthenticationCancelledListener cancelledListener);

    void logout();

    Credentials getCredentials();

    boolean isAuthenticated();

    interface OnAuthenticationSuccessListener {
        void onAuthenticationSuccess(Credentials credentials);
    }

    interface OnAuthenticationFailureListener {
        void onAuthenticationFailure(String message);
    }

    interface OnAuthenticationCancelledListener {
        void onAuthenticationCancelled();
    }

    /**
     * Tags a Credentials object with the provider that issued it.
     */
    enum Provider {Facebook, Google}

    /**
     * What a provider hands back on sign-in: its token, the user's id there and e-mail.
     */
    class Credentials {
        /**
         * All four fields are set through setters by whoever builds the object; nothing here
         * checks that they are filled.
         */
        private Provider provider;
        private String token;
        private String userId;
        private String email;

        public Provider getProvider() {
            return provider;
        }

        public void setProvider(Provider provider) {
            this.provider = provider;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
