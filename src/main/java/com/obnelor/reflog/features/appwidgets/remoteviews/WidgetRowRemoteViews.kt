/*
 * Base of every agenda-widget row. A subclass names its layout, the caller inflates it with
 * createRemoteViews and then passes the result to bind, which fills it through the protected
 * helpers here. The helpers share the theme colours and sizes, hide empty text views and fill a
 * fixed set of tag slots, so rows built on the same layout look alike.
 */
package com.obnelor.reflog.features.appwidgets.remoteviews

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.appwidgets.layouts.WidgetLayoutIds
import com.obnelor.reflog.features.tags.color.TagColorHelper
import com.xiayihui.tools.R

/**
 * Builds one row of the agenda widget list: the layout, then its texts, colours and tap intents.
 */
abstract class WidgetRowRemoteViews(
    protected val context: Context,
    protected val theme: WidgetTheme
) {
    protected abstract val layoutId: Int

    /**
     * The layout is taken from the app's own package; call this only after construction, since
     * layoutId is set in the subclass constructor.
     */
    fun createRemoteViews(): RemoteViews = RemoteViews(context.packageName, layoutId)

    abstract fun bind(views: RemoteViews, fontScale: FontScale)

    protected fun setTextSize(views: RemoteViews, viewId: Int, size: Int, fontScale: FontScale) {
        // Sizes are in sp times the scale; for example, 12 with a scale of 1.25 gives 15sp, and
        // the system font scale still applies on top of sp.
        views.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, size * fontScale.scale)
    }

    protected fun setText(views: RemoteViews, viewId: Int, text: String?) {
        views.setTextViewText(viewId, text ?: "")
        // Null becomes an empty string, and null, empty or blank text hides the view with GONE so
        // it takes no space in the row.
        views.setViewVisibility(viewId, if (text.isNullOrBlank()) View.GONE else View.VISIBLE)
    }

    /**
     * The row's title, description and metadata line in the theme's colours and sizes.
     */
    protected fun bindTexts(views: RemoteViews, fontScale: FontScale, title: String, description: String, metadata: String?) {
        setText(views, R.id.title, title)
        setText(views, R.id.description, description)
        setText(views, R.id.metadata, metadata)

        views.setTextColor(R.id.title, theme.secondaryColor)
        views.setTextColor(R.id.description, theme.primaryTextColor)
        views.setTextColor(R.id.metadata, theme.primaryTextColor)
        views.setInt(R.id.line, "setBackgroundColor", theme.secondaryColor)
        // bindTexts also tints the line and check views, so any layout bound through it is
        // expected to hold those ids; subclasses may override these colours afterwards.
        views.setInt(R.id.check, "setColorFilter", theme.secondaryColor)

        setTextSize(views, R.id.title, theme.regularFontSize, fontScale)
        setTextSize(views, R.id.description, theme.smallFontSize, fontScale)
        setTextSize(views, R.id.metadata, theme.smallFontSize, fontScale)
    }

    /**
     * Tags in name order, as many as there are slots; a tag without colour shows only its name.
     */
    protected fun bindTags(views: RemoteViews, tagColorHelper: TagColorHelper, tags: Set<MiniTag>) {
        // For an empty set the container is hidden, but each slot below is still set to GONE so
        // none keeps the layout's default.
        views.setViewVisibility(R.id.tags_container, if (tags.isEmpty()) View.GONE else View.VISIBLE)
        val sorted = tags.sortedBy { it.name }
        // Slots fill in the order idPairs gives, with the tags sorted by name. Tags beyond the
        // slot count are dropped: with three slots and four tags, the last name alphabetically is
        // not shown.
        WidgetLayoutIds.idPairs().forEachIndexed { index, ids ->
            val tag = sorted.getOrNull(index)
            if (tag == null) {
                views.setViewVisibility(ids.first, View.GONE)
                views.setViewVisibility(ids.second, View.GONE)
            } else {
                val colors = tagColorHelper.colorsFor(tag.color, theme)
                views.setViewVisibility(ids.first, View.VISIBLE)
                views.setTextViewText(ids.first, tag.name)
                views.setTextColor(ids.first, colors.textColor)
                // Only a set colour shows the accent dot; otherwise the name stands alone in
                // colors.textColor.
                if (colors.isSet) {
                    views.setViewVisibility(ids.second, View.VISIBLE)
                    views.setInt(ids.second, "setColorFilter", colors.accentColor)
                } else {
                    views.setViewVisibility(ids.second, View.GONE)
                }
            }
        }
    }

    protected fun metadataOf(vararg parts: String?): String {
        // Null or blank parts are dropped before joining, so no stray separators appear: ("9:00",
        // null, "Home") gives "9:00 • Home", and all nulls give an empty string.
        return parts.filterNot { it.isNullOrBlank() }.joinToString(separator = " • ")
    }
}
