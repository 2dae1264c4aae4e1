/*
 * Converts dp to pixels using the display metrics of a Context or of a View's context, and reads
 * dimension resources as pixel sizes. The Int variants round the float result to the nearest
 * pixel. For example, 3 dp at density 2.625 is 7.875 px, which becomes 8.
 */
package app.ui.util

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.Px

/**
 * Density conversions. dp values are rounded to whole pixels.
 */
object DimensionUtils {

    @JvmStatic
    @Px
    fun dpToPx(context: Context, dp: Int): Int = dpToPxFloat(context, dp.toFloat()).let { Math.round(it) }

    @JvmStatic
    @Px
    fun dpToPx(view: View, dp: Int): Int = dpToPx(view.context, dp)

    @JvmStatic
    fun dpToPxFloat(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * getDimensionPixelSize rounds, and it makes any nonzero size at least 1 px.
     */
    @JvmStatic
    @Px
    fun dimenSize(context: Context, @DimenRes res: Int): Int = context.resources.getDimensionPixelSize(res)

    @JvmStatic
    @Px
    fun dimenSize(view: View, @DimenRes res: Int): Int = dimenSize(view.context, res)
}

@Px
fun View.dpToPx(dp: Int): Int = DimensionUtils.dpToPx(context, dp)

@Px
fun Context.dpToPx(dp: Int): Int = DimensionUtils.dpToPx(this, dp)

@JvmName("dpToPxOf")
@Px
fun dpToPx(context: Context, dp: Int): Int = DimensionUtils.dpToPx(context, dp)

@JvmName("dpToPxOfView")
@Px
fun dpToPx(view: View, dp: Int): Int = DimensionUtils.dpToPx(view.context, dp)

@Px
fun View.dpToPixels(dp: Int): Int = DimensionUtils.dpToPx(context, dp)

@Px
fun dp(view: View, dp: Int): Int = DimensionUtils.dpToPx(view.context, dp)

/**
 * Unrounded, so 3 dp at density 2.625 stays 7.875.
 */
fun dp2px(view: View, dp: Int): Float = DimensionUtils.dpToPxFloat(view.context, dp.toFloat())

/**
 * Unlike dimenSize, getDimensionPixelOffset truncates, so 10.7 px gives 10.
 */
@Px
fun Context.dimen(@DimenRes res: Int): Int = resources.getDimensionPixelOffset(res)
