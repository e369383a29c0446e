package com.crashlytics.android;

/**
 * Stand-in for Crashlytics' Fabric kit (see stubs/ in README): it reports no crash.
 */
public class Crashlytics extends io.fabric.sdk.android.Kit {
}
