/*
 * Keeps a floating action button, and the FabMenu stored in its R.id.fab_menu tag, clear of a
 * collapsing calendar and a snackbar inside a CoordinatorLayout. layoutDependsOn registers both
 * calendar types and SnackbarContainer as dependencies, and CoordinatorLayout then calls
 * onDependentViewChanged when one of them changes. Calendar movement is copied as an offset onto
 * the button and the menu: horizontal when the button is in landscape, vertical otherwise.
 * Snackbar changes fade the button out or back in. Only the CollapsingCalendarV2 path keeps state,
 * the last offsets it applied, which it uses to drop sudden jumps.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.util.fadeIn
import app.ui.util.fadeOut
import app.ui.util.isViewLandscape
import com.obnelor.reflog.datetime.isRtl
import com.obnelor.reflog.features.calendar.CollapsingCalendar
import com.obnelor.reflog.features.calendar.v2.CollapsingCalendarV2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.xiayihui.tools.R
import kotlin.math.abs

class FabBehavior(context: Context, attrs: AttributeSet?) : FloatingActionButton.Behavior(context, attrs) {

    /**
     * Read once when the behavior is built, and every later call reuses this value.
     */
    private val isRtl = context.isRtl()

    /**
     * Last offsets applied for CollapsingCalendarV2. A value of 0 means none has been applied yet,
     * so the first offset is never filtered.
     */
    private var lastTranslationY: Float = 0.0f
    private var lastTranslationX: Float = 0.0f

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: FloatingActionButton, dependency: View): Boolean {
        // An INVISIBLE button is neither moved nor faded, and layoutDependsOn also declines every
        // dependency while it is INVISIBLE.
        if (child.visibility == View.INVISIBLE) {
            return false
        }

        when (dependency) {
            is CollapsingCalendar -> {
                if (isViewLandscape(child)) {
                    if (isRtl) {
                        child.translationX = dependency.translationX + dependency.width
                        (child.getTag(R.id.fab_menu) as? FabMenu)?.translationX = dependency.translationX + dependency.width
                    } else {
                        // Moves the button one calendar width away from the calendar's own offset;
                        // for example, width 320 and translationX 0 give -320. The menu gets the
                        // same value so both move together.
                        child.translationX = dependency.translationX - dependency.width
                        (child.getTag(R.id.fab_menu) as? FabMenu)?.translationX = dependency.translationX - dependency.width
                    }
                } else {
                    child.translationY = dependency.translationY - dependency.height
                    (child.getTag(R.id.fab_menu) as? FabMenu)?.translationY = dependency.translationY - dependency.height
                }
                return true
            }
            is CollapsingCalendarV2 -> {
                if (isViewLandscape(child)) {
                    val tr = if (isRtl) {
                        dependency.translationX + dependency.width
                    } else {
                        dependency.translationX - dependency.width
                    }
                    // Worked case: a last offset of -300 and a new one of -900 differ by 600,
                    // which is over 500. The update is skipped and lastTranslationX stays -300 for
                    // the next comparison.
                    if (lastTranslationX != 0.0f) {
                        if (abs(lastTranslationX - tr) > 500) {
                            // ignore sudden large jumps in the calendar's position
                            return false
                        }
                    }
                    lastTranslationX = tr
                    child.translationX = tr
                    (child.getTag(R.id.fab_menu) as? FabMenu)?.translationX = tr
                } else {
                    val tr = dependency.translationY - dependency.height
                    if (lastTranslationY != 0.0f) {
                        if (abs(lastTranslationY - tr) > 500) {
                            // ignore sudden large jumps in the calendar's position
                            return false
                        }
                    }
                    lastTranslationY = tr
                    child.translationY = tr
                    (child.getTag(R.id.fab_menu) as? FabMenu)?.translationY = tr
                }

                return true
            }
            is SnackbarContainer -> {
                if (dependency.isShowing()) {
                    (child.getTag(R.id.fab_menu) as? FabMenu)?.collapse()
                    // Collapses the menu first so it does not stay open once its button is faded
                    // out.
                    fadeOut(child, 120)
                } else if (child.visibility == View.GONE) {
                    fadeIn(child)
                }
                return true
            }
        }

        // Any other dependency goes to the base FloatingActionButton.Behavior handling.
        super.onDependentViewChanged(parent, child, dependency)
        return false
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: FloatingActionButton, dependency: View): Boolean {
        if (child.visibility == View.INVISIBLE) {
            return false
        }

        return if (dependency is CollapsingCalendar || dependency is CollapsingCalendarV2 || dependency is SnackbarContainer) {
            true
        } else super.layoutDependsOn(parent, child, dependency)
    }
}
