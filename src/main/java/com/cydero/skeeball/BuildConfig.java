package com.cydero.skeeball;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String FLAVOR_config = "prod";
    public final static String FLAVOR_store = "goog";
    public final static String FLAVOR    = "prodGoog";
    public final static int    VERSION_CODE = 2101813681;
    public final static String VERSION_NAME = "1.8.1";
    public static final String PACKAGE_NAME = "com.cydero.skeeball";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "2014-03-11T19:11Z";
}
