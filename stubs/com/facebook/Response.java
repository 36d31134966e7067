/* Stand-in for the Facebook SDK 3.x Response: here always an error without data. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    public GraphObject getGraphObject() {
        return null;
    }

    public FacebookRequestError getError() {
        return new FacebookRequestError();
    }
}
