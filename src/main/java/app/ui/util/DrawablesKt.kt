/*
 * Helpers that load drawables from theme attributes or resource ids and change a drawable's tint,
 * fill color, stroke or square size in place. The Context versions do the work; the View versions
 * and the @JvmName top-level functions pass through to them so Kotlin and Java callers reach the
 * same code.
 */
package app.ui.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Passes true so that attribute references are followed to the final resource id, which is then
 * loaded against this context's theme.
 */
fun Context.attrDrawable(@AttrRes attr: Int): Drawable? {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return ContextCompat.getDrawable(this, value.resourceId)
}

fun View.attrDrawable(@AttrRes attr: Int): Drawable? {
    return context.attrDrawable(attr)
}

fun Context.defaultRippleBackground(): Drawable? {
    return attrDrawable(android.R.attr.selectableItemBackground)
}

fun View.defaultRippleBackground(): Drawable? {
    return context.defaultRippleBackground()
}

fun Context.drawable(@DrawableRes drawableRes: Int, tintColor: Int): Drawable? {
    val drawable = ContextCompat.getDrawable(this, drawableRes)
    drawable?.setTint(resolveColor(tintColor))
    return drawable
}

/**
 * Only shape, gradient and color drawables are recolored; any other drawable type is left
 * unchanged without an error.
 */
fun Drawable.updateColor(@ColorInt color: Int) {
    when (this) {
        is ShapeDrawable -> paint.color = color
        is GradientDrawable -> setColor(ColorStateList.valueOf(color))
        is ColorDrawable -> setColor(color)
    }
}

/**
 * Keeps the top-left corner and makes the bounds a size-by-size square, for example (10,10,30,20)
 * with size 24 becomes (10,10,34,34). Drawables whose current bounds have zero width or height are
 * skipped.
 */
fun Drawable.updateSize(size: Int) {
    val bounds = copyBounds()
    val width = bounds.width()
    val height = bounds.height()
    if (width == 0 || height == 0) return
    bounds.set(bounds.left, bounds.top, bounds.left + size, bounds.top + size)
    // copyBounds returns a copy, so the change only takes effect when it is assigned back through
    // the bounds setter.
    this.bounds = bounds
}

fun Drawable.updateStrokeColor(width: Int, color: Int) {
    // Strokes exist only on GradientDrawable, so every other type is ignored.
    if (this is GradientDrawable) {
        setStroke(width, color)
    }
}

fun View.defaultRippleBackgroundForView(): Drawable? = defaultRippleBackground()

/**
 * Without the JvmName, this and the View extension above would both compile to a static method
 * taking a View, and their JVM signatures would clash.
 */
@JvmName("defaultRippleBackgroundForViewOf")
fun defaultRippleBackgroundForView(view: View): Drawable? = view.defaultRippleBackground()

fun View.resolveAttrDrawableForView(@AttrRes attr: Int): Drawable? = attrDrawable(attr)

@JvmName("resolveAttrDrawableForViewOf")
fun resolveAttrDrawableForView(view: View, @AttrRes attr: Int): Drawable? = view.attrDrawable(attr)

/**
 * The drawable tinted with the color of the theme attribute.
 */
fun Context.getTintedDrawable(@DrawableRes drawableRes: Int, @AttrRes tintAttr: Int): Drawable? =
    drawable(drawableRes, tintAttr)

object DrawableUtils {
    @JvmStatic
    fun updateColor(drawable: Drawable, @ColorInt color: Int) = drawable.updateColor(color)

    @JvmStatic
    fun updateStroke(drawable: Drawable, width: Int, @ColorInt color: Int) = drawable.updateStrokeColor(width, color)
}
