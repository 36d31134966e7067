package com.renvifen.core.modules.login;

import android.app.Activity;
import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.util.SafeToast;

/**
 * Would get a Google OAuth token for the account in the "email" extra and post a
 * GoogleAuthSuccessEvent. No Google sign-in service is linked here, so it says so and finishes.
 */
public class GoogleAuthActivity extends Activity {

    public static class GoogleAuthSuccessEvent {
        private final String googleAccessToken;
        private final String email;

        public GoogleAuthSuccessEvent(String googleAccessToken, String email) {
            this.googleAccessToken = googleAccessToken;
            this.email = email;
        }

        public String getGoogleAccessToken() {
            return googleAccessToken;
        }

        public String getEmail() {
            return email;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SafeToast.showShort(R.string.google_sign_in_unavailable);
        finish();
    }
}
