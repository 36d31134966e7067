/*
 * Queries the device's accounts through AccountManager on every call, with no caching. It offers
 * the e-mail address most accounts share, the first Google account and the number of Facebook
 * accounts. Each method works on its own.
 */
package com.renvifen.jarcore.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.renvifen.core.Application;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/** What the device's accounts tell about the user. */
public class IdentityController {
    private static final IdentityController instance = new IdentityController();

    public static IdentityController getInstance() {
        return instance;
    }

    /** The e-mail address that the most device accounts use, or null. */
    @Nullable
    public String getMostUsedEmailAddress() {
        // Counts each address. best changes only when a count strictly passes the current best, so
        // on a tie the address that reached the count first wins. For example, accounts a, b, b, a
        // give best a, then b at 2; a reaching 2 does not replace it.
        Map<String, Integer> counts = new HashMap<String, Integer>();
        String best = null;
        for (Account account : accounts().getAccounts()) {
            // Names that are not e-mail addresses are skipped, so with none at all the result is
            // null.
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                Integer count = counts.get(account.name);
                counts.put(account.name, count == null ? 1 : count + 1);
                if (best == null || counts.get(account.name) > counts.get(best)) {
                    best = account.name;
                }
            }
        }
        return best;
    }

    /** The first Google account, or null when there is none. */
    @Nullable
    public String getGoogleEmailAddress() {
        Account[] google = accounts().getAccountsByType("com.google");
        // First in the order AccountManager returns them.
        return google.length > 0 ? google[0].name : null;
    }

    public int getTotalFacebookAccounts() {
        return accounts().getAccountsByType("com.facebook.auth.login").length;
    }

    private static AccountManager accounts() {
        return AccountManager.get(Application.getContext());
    }
}
