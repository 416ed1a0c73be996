package com.ixlelio.gntutils;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
