/*
 * Shared instance whose getProvider builds a new ThemePage screen on every call.
 */
package com.obnelor.reflog.features.settings.themes;

import app.router.Screen;

public final class ThemeFactory {
    public static final ThemeFactory INSTANCE = new ThemeFactory();

    private ThemeFactory() {}

    public final Screen<?> getProvider() {
        return new ThemePage();
    }
}
