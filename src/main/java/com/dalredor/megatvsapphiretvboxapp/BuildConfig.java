package com.dalredor.megatvsapphiretvboxapp;

/**
 * The build's configuration, as an Android build would generate it. This build makes release
 * builds only.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
