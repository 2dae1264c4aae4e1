// Stand-in for com.akexorcist:round-corner-progress-bar (not served): a horizontal bar with round
// corners that fills to progress out of max (100), with only the members this app calls.
package com.akexorcist.roundcornerprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class RoundCornerProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x22000000 }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF4CAF50.toInt() }
    private val rect = RectF()
    private var animationEnabled = true

    var max: Float = 100f
        private set

    var progress: Float = 0f
        private set

    fun setProgress(value: Int) {
        setProgress(value.toFloat())
    }

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, max)
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun enableAnimation() {
        animationEnabled = true
    }

    fun disableAnimation() {
        animationEnabled = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint)
        rect.set(0f, 0f, width * (progress / max), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }
}
