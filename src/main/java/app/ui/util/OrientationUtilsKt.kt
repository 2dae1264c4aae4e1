/*
 * Reports whether the current resource configuration is landscape, for a Context, a View or Java
 * callers.
 */
package app.ui.util

import android.content.Context
import android.content.res.Configuration
import android.view.View

val Context.isLandscape: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

val View.isLandscape: Boolean
    get() = context.isLandscape

fun View.isViewLandscape(): Boolean = isLandscape

@JvmName("isViewLandscapeOf")
fun isViewLandscape(view: View): Boolean = view.isLandscape

@JvmName("isLandscapeOf")
fun isLandscape(context: Context): Boolean = context.isLandscape
