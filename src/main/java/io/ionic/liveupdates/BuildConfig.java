package io.ionic.liveupdates;

/** What the Android build generates for this library. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
