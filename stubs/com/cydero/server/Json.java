/* Part of the game server stand-in: the JSON naming that the app's server speaks. */
package com.cydero.server;

import com.google.mygson.FieldNamingPolicy;
import com.google.mygson.Gson;
import com.google.mygson.GsonBuilder;

final class Json {
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    private Json() {
    }
}
