package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' Fabric kit (see stubs/ in README): it reports no event.
 */
public class Answers extends io.fabric.sdk.android.Kit {
}
