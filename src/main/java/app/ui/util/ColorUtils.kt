/*
 * Turns theme attributes into ARGB color ints. All the attribute lookups here, in the object and
 * as top-level or extension functions, end in resolveAttrColor(Theme, attr). They differ only in
 * whether they start from a Theme, a Context or a View, and whether they then replace the alpha.
 * Nothing is cached: each call resolves against the theme as it stands at that moment.
 */
package app.ui.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/**
 * Theme colors by attribute. An attribute that names a color resource is loaded for the theme;
 * one that holds a plain color value is returned as is. An unknown attribute gives 0.
 */
object ColorUtils {

    @JvmStatic
    @ColorInt
    fun resolveAttrColor(theme: Resources.Theme, @AttrRes attr: Int): Int {
        val value = TypedValue()
        // resolveRefs=true follows attribute and resource references to the final value. A missing
        // attribute gives 0, which is also the value of transparent black.
        if (!theme.resolveAttribute(attr, value, true)) {
            return 0
        }
        // A literal color such as #FF2196F3 arrives already as ARGB in data.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data
        }
        // A reference to a color resource is loaded with the theme, so theme attributes inside it
        // resolve. For a color state list this yields its default color.
        if (value.resourceId != 0) {
            return theme.resources.getColor(value.resourceId, theme)
        }
        // Any other resolved type comes back as its raw data.
        return value.data
    }

    @JvmStatic
    @ColorInt
    fun resolveAttrColor(context: Context, @AttrRes attr: Int): Int = resolveAttrColor(context.theme, attr)

    @JvmStatic
    @ColorInt
    fun resolveAttrColor(view: View, @AttrRes attr: Int): Int = resolveAttrColor(view.context, attr)

    /**
     * The alpha (0-255) replaces the alpha of the theme color.
     */
    @JvmStatic
    @ColorInt
    fun resolveAttrColor(context: Context, @AttrRes attr: Int, alpha: Int): Int =
        setAlphaComponent(resolveAttrColor(context, attr), alpha)

    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context, @AttrRes attr: Int): Int = resolveAttrColor(context, attr)

    @JvmStatic
    @ColorInt
    fun resolveColor(view: View, @AttrRes attr: Int): Int = resolveAttrColor(view.context, attr)

    @JvmStatic
    @ColorInt
    fun resolveColorWithAlpha(context: Context, @AttrRes attr: Int, alpha: Int): Int =
        resolveAttrColor(context, attr, alpha)

    @JvmStatic
    @ColorInt
    fun getAttrColor(context: Context, @AttrRes attr: Int): Int = resolveAttrColor(context, attr)

    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int = resolveAttrColor(context, attr)

    @JvmStatic
    @ColorInt
    fun themeColor(context: Context, @AttrRes attr: Int): Int = resolveAttrColor(context, attr)

    /**
     * Keeps the RGB bits and replaces the alpha byte: 0xFF2196F3 with alpha 128 gives 0x802196F3.
     * The androidx call throws IllegalArgumentException for an alpha outside 0-255.
     */
    @JvmStatic
    @ColorInt
    fun setAlphaComponent(@ColorInt color: Int, alpha: Int): Int =
        androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha)

    /**
     * "#RRGGBB" or "#AARRGGBB" (also the color names Color.parseColor knows). Throws
     * IllegalArgumentException for anything else.
     */
    @JvmStatic
    @ColorInt
    fun parseColor(color: String): Int = Color.parseColor(color)

    /**
     * Only the night bits of uiMode are compared, so UI_MODE_NIGHT_UNDEFINED counts as day.
     */
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * Takes a color resource id, not an attribute.
     */
    @JvmStatic
    @ColorInt
    fun color(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}

@ColorInt
fun Context.resolveColor(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(this, attr)

@ColorInt
fun View.resolveColor(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(context, attr)

/**
 * JvmName keeps this from clashing on the JVM with View.resolveColor, whose static form has the
 * same (View, int) signature.
 */
@JvmName("resolveColorOf")
@ColorInt
fun resolveColor(view: View, @AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(view.context, attr)

@ColorInt
fun Context.colorAttr(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(this, attr)

@ColorInt
fun Context.getColorFromAttr(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(this, attr)

@ColorInt
fun Context.getThemeColor(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(this, attr)

@ColorInt
fun View.getThemeColor(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(context, attr)

@ColorInt
fun View.resolveAttrColor(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(context, attr)

/**
 * Renamed on the JVM for the same clash, here with View.resolveAttrColor.
 */
@JvmName("resolveAttrColorOf")
@ColorInt
fun resolveAttrColor(view: View, @AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(view.context, attr)

@ColorInt
fun Context.resolveAttrColor(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(this, attr)

@ColorInt
fun View.resolveThemeColor(@AttrRes attr: Int): Int = ColorUtils.resolveAttrColor(context, attr)

@ColorInt
fun resolveColorAttr(context: Context, @AttrRes attr: Int, alpha: Int): Int =
    ColorUtils.resolveAttrColor(context, attr, alpha)

@ColorInt
fun attrColorWithAlpha(view: View, @AttrRes attr: Int, alpha: Int): Int =
    ColorUtils.resolveAttrColor(view.context, attr, alpha)

@ColorInt
fun parseColor(color: String): Int = ColorUtils.parseColor(color)

/**
 * Sets the theme color of the attribute as the view's background.
 */
fun applyBackgroundAttr(view: View, @AttrRes attr: Int) {
    // A missing attribute gives 0, and so a transparent background.
    view.setBackgroundColor(ColorUtils.resolveAttrColor(view.context, attr))
}
