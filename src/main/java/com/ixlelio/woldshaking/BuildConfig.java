package com.ixlelio.woldshaking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xeeoo.bang";
    public static final String BUILD_TYPE = "_Release_Bang";
    public static final String FLAVOR = "bang";
    public static final int VERSION_CODE = 217;
    public static final String VERSION_NAME = "2.1.7";
}
