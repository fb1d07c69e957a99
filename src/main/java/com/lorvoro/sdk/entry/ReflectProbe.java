/*
 * Holds no state, and its one-String constructor has an empty body.
 */
package com.lorvoro.sdk.entry;

/**
 * Only its String constructor is looked up by reflection (LorvoroSDK.getNameSeedBytes).
 */
public class ReflectProbe {

    public ReflectProbe(String name) {
    }
}
