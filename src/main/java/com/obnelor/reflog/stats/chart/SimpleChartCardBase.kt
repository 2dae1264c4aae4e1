/*
 * Base for stats chart cards: binds the shared header views and wires the share button to save the
 * card as a PNG and pass it to exportFile. On click, a coroutine on the main thread hides the
 * share view, shows the logo and app name, and waits briefly. It then draws the container into a
 * bitmap, writes it to the cache directory inside withIo, brings the share view back, and exports
 * the file if a bitmap was made. Subclasses use context and container, and set their headers
 * through setTitles or setTitleResources.
 */
package com.obnelor.reflog.stats.chart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.UiText
import app.ui.util.literalText
import app.ui.util.show
import app.ui.util.textToString
import com.obnelor.reflog.datetime.exportFile
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.datetime.withMain
import com.xiayihui.tools.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

abstract class SimpleChartCardBase(protected val container: ViewGroup) {

    protected val context: Context = container.context

    private val titleView = container.findViewById<TextView>(R.id.chart_title)
    private val subtitleView = container.findViewById<TextView>(R.id.chart_subtitle)
    private val periodView = container.findViewById<TextView>(R.id.chart_period)

    /**
     * Returns the card to its normal look: passes true to show for the share view, and hides the
     * logo (clearing its drawable) and the app name where the layout has them.
     */
    private fun prepareForCapture(cta: View) {
        cta.show(true)

        container.findViewById<ImageView>(R.id.logo)?.let {
            it.setImageDrawable(null)
            it.show(false)
        }
        container.findViewById<TextView>(R.id.app_name)?.show(false)
    }

    private fun captureBitmap(view: View): Bitmap? {
        // A view not yet measured has zero size, and Bitmap.createBitmap rejects zero dimensions,
        // so null is returned instead.
        if (view.measuredWidth == 0 || view.measuredHeight == 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // Draws the view as it currently is, so whatever the caller showed or hid ends up in the
        // image.
        view.draw(c)
        return bitmap
    }

    /**
     * Readies the card for capture: hides the share view, restores the logo image and shows it
     * with the app name, then invalidates so the change is drawn.
     */
    private fun restoreAfterCapture(cta: View) {
        cta.show(false)

        container.findViewById<ImageView>(R.id.logo)?.let {
            it.setImageResource(R.drawable.app_icon_share)
            it.show(true)
        }

        container.findViewById<TextView>(R.id.app_name)?.show(true)
        container.invalidate()
    }

    private fun saveBitmap(bitmap: Bitmap, fileName: String): Boolean {
        // The name is fixed, so each share overwrites the previous image in the cache directory.
        val file = File(context.cacheDir, fileName)
        file.outputStream().use {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return true
    }

    init {
        container.findViewById<View>(R.id.share_cta).setOnClickListener { shareView ->
            GlobalScope.launch {
                withMain {
                    // swap the share button for the app logo while the card is captured
                    restoreAfterCapture(shareView)
                    // A short pause so the visibility changes are laid out and drawn before the
                    // container is captured.
                    delay(30)
                    val bitmap = captureBitmap(container)
                    val done = withIo {
                        if (bitmap != null) {
                            saveBitmap(bitmap, "stats.png")
                        }
                        // The bitmap serves only to write the file, so it is recycled right after
                        // saving.
                        bitmap?.recycle()

                        bitmap != null
                    }

                    // Runs whether or not a bitmap was made, so the share view comes back either
                    // way.
                    prepareForCapture(shareView)
                    if (done) {
                        // Reads back the same cache path and name that saveBitmap wrote to.
                        context.exportFile("".literalText(), File(context.cacheDir, "stats.png"), "image/png", "stats.png")
                    }
                }
            }
        }
    }

    fun setTitleResources(title: UiText, subtitle: UiText, period: UiText) {
        // Each UiText is resolved against the card's context before it is shown.
        setTitles(title.textToString(context), subtitle.textToString(context), period.textToString(context))
    }

    fun setTitles(title: String, subtitle: String, period: String) {
        titleView.text = title
        subtitleView.text = subtitle
        periodView.text = period

        // The subtitle view is hidden when the text is empty or only whitespace.
        subtitleView.show(subtitle.isNotBlank())
    }
}
