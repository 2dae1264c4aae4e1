package com.obnelor.reflog.features.settings.themes

import android.content.Context
import android.os.Build
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime

object ThemeUtils {

    fun defaultTheme(): AppTheme = AppTheme.DARK

    /** An unknown id gives the default theme. */
    fun themeFromId(id: Int): AppTheme = themeOrDefault(id, defaultTheme())

    fun themeOrDefault(id: Int, default: AppTheme): AppTheme = AppTheme.values().firstOrNull { it.id == id } ?: default

    /** The theme with this style resource, or the default one. */
    fun themeFromStyle(styleRes: Int): AppTheme = AppTheme.values().firstOrNull { it.styleRes == styleRes } ?: defaultTheme()

    /** Free themes first, each group in declaration order. */
    fun orderedThemes(themes: List<AppTheme>): List<AppTheme> = themes.filter { it.isFree } + themes.filter { !it.isFree }

    fun dialogThemeRes(context: Context): Int = R.style.DialogTheme
}

fun defaultTheme(): AppTheme = ThemeUtils.defaultTheme()

fun orderedThemes(themes: List<AppTheme>): List<AppTheme> = ThemeUtils.orderedThemes(themes)

/** The theme whose style the selector host carries. */
fun resolveTheme(styleRes: Int): AppTheme = ThemeUtils.themeFromStyle(styleRes)

fun resolveTheme(config: ThemeConfig, context: Context): AppTheme = ThemeResolver.resolve(config, context)

fun Context.dialogTheme(): Int = ThemeUtils.dialogThemeRes(this)

/** The theme's name, marked premium when themes are locked and it is not free. */
fun AppTheme.label(context: Context, locked: Boolean): String {
    val name = context.getString(nameRes)
    return if (locked && !isFree) "$name (${context.getString(R.string.generic_premium)})" else name
}

fun getThemeLabel(theme: AppTheme, context: Context, locked: Boolean): String = theme.label(context, locked)

object ThemeModes {
    /** Following the system's dark mode needs Android 10. */
    fun isSupported(mode: ThemeMode): Boolean =
        mode != ThemeMode.SYSTEM_DAY_NIGHT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun get(value: Int): ThemeMode = ThemeModeParser.fromValue(value)
}

object ThemeModeParser {
    fun fromValue(value: Int): ThemeMode = ThemeMode.values().firstOrNull { it.value == value } ?: ThemeMode.SINGLE
}

/**
 * Which theme applies now: the single one, the system's day or night choice, or the night theme
 * within the night hours (which may run past midnight).
 */
object ThemeResolver {
    fun resolve(config: ThemeConfig, context: Context, now: LocalTime = LocalTime.now()): AppTheme {
        return when (config.themeMode) {
            ThemeMode.SINGLE -> config.selectedTheme
            ThemeMode.SYSTEM_DAY_NIGHT -> if (app.ui.util.ColorUtils.isNightMode(context)) config.nightTheme else config.dayTheme
            ThemeMode.TIME_DAY_NIGHT -> if (isNight(config.nightThemeTimes, now)) config.nightTheme else config.dayTheme
        }
    }

    fun resolveTheme(config: ThemeConfig, context: Context): AppTheme = resolve(config, context)

    fun isNight(times: Pair<LocalTime, LocalTime>, now: LocalTime): Boolean {
        val (start, end) = times
        return if (start <= end) {
            !now.isBefore(start) && now.isBefore(end)
        } else {
            !now.isBefore(start) || now.isBefore(end)
        }
    }
}

/**
 * The selector's filters: every theme, the light ones for the day, the dark ones for the night.
 */
object ThemeCatalog {
    fun filterFor(value: Int): ThemeFilter = ThemeFilter.values().firstOrNull { it.value == value } ?: ThemeFilter.ALL

    fun themesFor(filter: ThemeFilter): List<AppTheme> = when (filter) {
        ThemeFilter.ALL -> AppTheme.values().toList()
        ThemeFilter.DAY -> AppTheme.values().filter { !it.isDark }
        ThemeFilter.NIGHT -> AppTheme.values().filter { it.isDark }
    }
}
