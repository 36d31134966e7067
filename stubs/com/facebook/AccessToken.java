/* Stand-in for the Facebook SDK 3.x AccessToken (the SDK is not linked here). */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {
    public static AccessToken createFromExistingAccessToken(String token, Date expirationTime, Date lastRefreshTime,
                                                            AccessTokenSource source, List<String> permissions) {
        return new AccessToken();
    }
}
