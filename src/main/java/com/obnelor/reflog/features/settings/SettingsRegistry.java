/*
 * Holds one shared instance, created when the class initializes; the private constructor blocks
 * any other instance.
 */
package com.obnelor.reflog.features.settings;

public final class SettingsRegistry {
    public static final SettingsRegistry INSTANCE = new SettingsRegistry();

    private SettingsRegistry() {}
}
