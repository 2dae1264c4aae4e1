/*
 * A layout for empty states that binds an EmptyPageInfo to an image, a title, body text and a
 * call-to-action button, all found by id after inflation. bind(null) hides the view and clears the
 * image. A non-null value fades the view in when it differs from the last one bound, and shows
 * each text view only when its text isn't blank. The content container is shown only if at least
 * one of those views has text. bind, setOnCtaClick and setTextGravity all use the lateinit views,
 * so they must come after onFinishInflate.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.AnimationHelpers
import app.ui.util.UiText
import app.ui.util.onNewTagValue
import app.ui.util.setTagProperty
import app.ui.util.show
import app.ui.util.textToString
import com.xiayihui.tools.R

class EmptyPageView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {

    }

    private lateinit var imageView: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var ctaButton: Button

    /**
     * Stays null when the inflated layout has no view with this id, and bind then skips it.
     */
    private var contentContainer: ViewGroup? = null

    /**
     * The last content bound, compared by equality to decide whether the fade-in runs again.
     */
    private var pageContent: EmptyPageInfo? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        imageView = findViewById(R.id.empty_image)
        titleView = findViewById(R.id.empty_text)
        contentView = findViewById(R.id.empty_content)
        ctaButton = findViewById(R.id.empty_cta)

        contentContainer = findViewById(R.id.content_container)
    }

    /**
     * Returns whether the view ended up visible, so null or blank text such as "  " hides it and
     * gives false.
     */
    private fun bindText(view: TextView, title: UiText?): Boolean {
        val text = title?.let { textToString(it, view.context) } ?: ""
        view.text = text
        view.show(!text.isBlank())
        return !text.isBlank()
    }

    fun setOnCtaClick(callback: () -> Unit) {
        ctaButton.setOnClickListener {
            callback()
        }
    }

    fun bind(content: EmptyPageInfo?) {
        if (content == null) {
            animate().cancel()
            show(false)
            imageView.setImageDrawable(null)
            imageView.setTagProperty("image", null)
            pageContent = null
        }

        if (content != null) {
            // Rebinding an equal value skips the fade, and after bind(null) the next content
            // always fades in.
            if (pageContent != content) {
                AnimationHelpers.fadeIn(this, 900)
            }

            pageContent = content
            var showContentContainer = false
            // The non-short-circuit or runs every bindText even once one returns true, so a shown
            // title still lets the body and button bind.
            showContentContainer = showContentContainer or bindText(titleView, content.title)
            showContentContainer = showContentContainer or bindText(contentView, content.content)
            // Button extends TextView, so the button text goes through the same blank check.
            showContentContainer = showContentContainer or bindText(ctaButton, content.cta)
            contentContainer?.show(showContentContainer)

            imageView.onNewTagValue(
                    key = "image",
                    newValue = content.image
            ) { view, value ->
                val resId = value
                // A resource id of 0 names no resource, so it hides the image just as null does.
                if (resId == null || resId == 0) {
                    view.show(false)
                    view.setImageDrawable(null)
                } else {
                    view.show(true)
                    view.setImageResource(resId)
                }
            }
        }
    }

    fun setTextGravity(gravity: Int) {
        titleView.gravity = gravity
        contentView.gravity = gravity
    }
}
