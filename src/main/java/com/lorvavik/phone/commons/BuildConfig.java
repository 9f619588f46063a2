package com.lorvavik.phone.commons;

/**
 * The build's constants (a debug build: the host setting decides the server).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.lorvavik.phone.commons";
    public static final String BUILD_TYPE = "debug";
}
