package com.elviza.view;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elviza.view";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pro";
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "8.0.8";
    // Fields from product flavor: pro
    public static final boolean FULL = true;
    public static final String WEBSITE = "https://elviza2.appspot.com/api/v2/";
}
