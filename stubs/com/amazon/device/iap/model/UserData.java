/* Stand-in for the Amazon IAP SDK's Appstore user (see PurchasingService); the stand-in makes none. */
package com.amazon.device.iap.model;

public class UserData {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
