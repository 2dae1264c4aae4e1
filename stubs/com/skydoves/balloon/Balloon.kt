// Stand-in for the tooltip library com.github.skydoves:balloon. The registry serves 1.7.3, but that build
// is compiled with Kotlin 2.3, whose metadata this build's Kotlin 1.9 (needed by Room 2.6's kapt) cannot
// read. A PopupWindow that shows an inflated layout below its anchor, with only the members this app calls.
package com.skydoves.balloon

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * Builder setters only record values; Balloon's init wraps the inflated layout in a padded,
 * rounded, tinted FrameLayout inside a focusable PopupWindow, and showAlignBottom shows it,
 * posting a main-looper dismiss when the auto-dismiss duration is positive.
 */
enum class ArrowOrientation { TOP, BOTTOM, LEFT, RIGHT }

enum class BalloonAnimation { NONE, FADE, ELASTIC, OVERSHOOT, CIRCULAR }

enum class ArrowPositionRules { ALIGN_BALLOON, ALIGN_ANCHOR }

class Balloon private constructor(private val builder: Builder) {

    private val container = FrameLayout(builder.context)
    private val contentView: View = LayoutInflater.from(builder.context).inflate(builder.layoutRes, container, false)
    private val popup: PopupWindow
    private val handler = Handler(Looper.getMainLooper())

    init {
        container.setPadding(builder.padding, builder.padding, builder.padding, builder.padding)
        container.background = GradientDrawable().apply {
            cornerRadius = builder.cornerRadius
            setColor(builder.backgroundColor)
        }
        container.alpha = builder.alpha
        container.addView(contentView)
        popup = PopupWindow(container, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true)
        if (builder.animation == BalloonAnimation.FADE) {
            popup.animationStyle = android.R.style.Animation_Toast
        }
    }

    fun getContentView(): View = contentView

    fun isShowing(): Boolean = popup.isShowing

    fun showAlignBottom(anchor: View) {
        popup.showAsDropDown(anchor, builder.margin, builder.margin)
        if (builder.autoDismissDuration > 0) {
            dismissWithDelay(builder.autoDismissDuration)
        }
    }

    fun dismiss() {
        if (popup.isShowing) {
            popup.dismiss()
        }
    }

    fun dismissWithDelay(delay: Long) {
        handler.postDelayed({ dismiss() }, delay)
    }

    class Builder(val context: Context) {
        internal var layoutRes: Int = 0
        /**
         * Arrow settings are stored but never read, so no arrow is drawn, unlike the library,
         * which draws one.
         */
        internal var arrowSize: Int = 12
        internal var arrowOrientation: ArrowOrientation = ArrowOrientation.BOTTOM
        internal var arrowPositionRules: ArrowPositionRules = ArrowPositionRules.ALIGN_BALLOON
        internal var margin: Int = 0
        internal var padding: Int = 0
        internal var alpha: Float = 1f
        internal var cornerRadius: Float = 0f
        internal var backgroundColor: Int = 0
        internal var animation: BalloonAnimation = BalloonAnimation.NONE
        internal var autoDismissDuration: Long = -1L

        fun setLayout(layoutRes: Int): Builder = apply { this.layoutRes = layoutRes }
        fun setArrowSize(value: Int): Builder = apply { arrowSize = value }
        fun setArrowOrientation(value: ArrowOrientation): Builder = apply { arrowOrientation = value }
        fun setArrowPositionRules(value: ArrowPositionRules): Builder = apply { arrowPositionRules = value }
        fun setMargin(value: Int): Builder = apply { margin = value }
        fun setPadding(value: Int): Builder = apply { padding = value }
        fun setAlpha(value: Float): Builder = apply { alpha = value }
        fun setCornerRadius(value: Float): Builder = apply { cornerRadius = value }
        fun setBackgroundColor(value: Int): Builder = apply { backgroundColor = value }
        fun setBalloonAnimation(value: BalloonAnimation): Builder = apply { animation = value }
        fun setAutoDismissDuration(value: Long): Builder = apply { autoDismissDuration = value }
        fun build(): Balloon = Balloon(this)
    }
}
