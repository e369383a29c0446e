package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (see stubs/ in README): it takes the kits and reports nothing.
 */
public class Fabric {

    /**
     * Does nothing, unlike Fabric's, which starts the given kits.
     */
    public static void with(Context context, Kit... kits) {
    }
}
