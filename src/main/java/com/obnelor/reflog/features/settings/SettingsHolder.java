/*
 * Holds one shared instance, created when the class initializes; the private constructor blocks
 * any other instance.
 */
package com.obnelor.reflog.features.settings;

public final class SettingsHolder {
    public static final SettingsHolder INSTANCE = new SettingsHolder();

    private SettingsHolder() {}
}
