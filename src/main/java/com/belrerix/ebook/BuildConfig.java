package com.belrerix.ebook;

/**
 * The class an Android build generates for the app.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
