/* Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: what every login reports here. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
        super("Facebook is not available");
    }
}
