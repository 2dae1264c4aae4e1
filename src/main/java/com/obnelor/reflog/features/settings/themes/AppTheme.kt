/*
 * Lists the app's selectable themes. Each theme pairs a style resource, a numeric id and a
 * display-name string with two color resources. Each also carries flags for dark styling and for
 * free availability. resolveAccentColor picks one of the two color resources depending on whether
 * ColorUtils reports night mode, so callers receive a resource id rather than a resolved color
 * value.
 */
package com.obnelor.reflog.features.settings.themes

import android.content.Context
import app.ui.util.ColorUtils
import com.xiayihui.tools.R

/**
 * The id values are distinct but do not follow declaration order and leave a gap at 17. Code that
 * stores or looks up a theme should therefore use id rather than ordinal. accentRes and
 * appAccentRes are private, so outside code reaches them only through resolveAccentColor.
 */
enum class AppTheme(val styleRes: Int, val id: Int, val nameRes: Int, private val accentRes: Int, private val appAccentRes: Int, val isDark: Boolean, val isFree: Boolean) {
    DARK(R.style.DarkTheme, 1, R.string.theme_dark, R.color.darkNotificationAccentColor, R.color.darkAccentColor, true, true),
    LIGHT(R.style.LightTheme, 2, R.string.theme_light, R.color.lightNotificationAccentColor, R.color.lightBackgroundColor, false, true),
    WHITE(R.style.WhiteTheme, 5, R.string.theme_white, R.color.whiteNotificationAccentColor, R.color.whiteBackgroundColor, false, false),
    DEEPSEA(R.style.FunkyTheme, 3, R.string.theme_funky, R.color.funkyNotificationAccentColor, R.color.funkyAccentColor, true, false),
    ROYALE(R.style.RoyaleTheme, 4, R.string.theme_royale, R.color.royaleNotificationAccentColor, R.color.royaleAccentColor, true, false),
    FOREST(R.style.ForestTheme, 6, R.string.theme_forest, R.color.forestNotificationAccentColor, R.color.forestBackgroundColor, false, false),
    BEACH(R.style.BeachTheme, 7, R.string.theme_beach, R.color.beachNotificationAccentColor, R.color.beachBackgroundColor, false, false),
    SPACE(R.style.SpaceTheme, 8, R.string.theme_space, R.color.spaceNotificationAccentColor, R.color.spaceAccentColor, true, false),
    AQUA(R.style.AquaTheme, 9, R.string.theme_aqua, R.color.aquaNotificationAccentColor, R.color.aquaAccentColor, true, false),
    DARK_MATERIAL(R.style.SpaceDarkMaterialTheme, 10, R.string.theme_dark_material, R.color.darkMaterialNotificationAccentColor, R.color.darkMaterialAccentColor, true, false),
    WHITE_BLUE(R.style.WhiteBlueTheme, 11, R.string.theme_white_blue, R.color.whiteBlueNotificationAccentColor, R.color.whiteBlueAccentColor, false, false),
    LIGHT_LOW(R.style.LightLowTheme, 12, R.string.theme_light_low, R.color.lightLowNotificationAccentColor, R.color.lightLowAccentColor, false, true),
    CARROT(R.style.CarrotTheme, 13, R.string.theme_carrot, R.color.carrotNotificationAccentColor, R.color.carrotAccentColor, false, false),
    OCEAN(R.style.OceanTheme, 14, R.string.theme_ocean, R.color.oceanNotificationAccentColor, R.color.oceanAccentColor, false, true),
    OCEAN_DARK(R.style.OceanDarkTheme, 15, R.string.theme_ocean_dark, R.color.oceanDarkNotificationAccentColor, R.color.oceanDarkAccentColor, true, true),
    /**
     * CHARCOAL and both solarized entries pass the same notification accent resource for both
     * color slots, so resolveAccentColor returns the same id for them in either mode.
     */
    CHARCOAL(R.style.CharcoalTheme, 16, R.string.theme_charcoal, R.color.charcoalNotificationAccentColor, R.color.charcoalNotificationAccentColor, true, false),
    SOLARIZED_LIGHT(R.style.SolarizedLightTheme, 18, R.string.theme_solarized_light, R.color.solarizedLightNotificationAccentColor, R.color.solarizedLightNotificationAccentColor, false, false),
    SOLARIZED_DARK(R.style.SolarizedDarkTheme, 19, R.string.theme_solarized_dark, R.color.solarizedDarkNotificationAccentColor, R.color.solarizedDarkNotificationAccentColor, true, false);

    /**
     * Returns a color resource id that the caller still has to resolve: appAccentRes in night
     * mode, accentRes otherwise. For example, DARK yields darkAccentColor at night and
     * darkNotificationAccentColor by day.
     */
    fun resolveAccentColor(context: Context): Int {
        return if (ColorUtils.isNightMode(context)) {
            appAccentRes
        } else {
            accentRes
        }
    }
}
