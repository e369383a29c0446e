package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit (see stubs/ in README).
 */
public abstract class Kit {
}
