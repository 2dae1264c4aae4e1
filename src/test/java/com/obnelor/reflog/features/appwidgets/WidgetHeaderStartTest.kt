/*
 * Drives the widget's header buttons after placing and confirming a widget through WidgetHost. The
 * plus button's intent is started as MainActivity, which must end with a NoteFragment on top; the
 * more button opens TimelineWidgetOptionsSelectorActivity, whose first dialog item starts
 * TimelineWidgetConfigureActivity again for the same widget id. Each started intent is taken from
 * the application's shadow queue, so the steps must run in this order.
 */
package com.obnelor.reflog.features.appwidgets

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.appwidgets.WidgetHost.placeWidget
import com.obnelor.reflog.features.appwidgets.configure.TimelineWidgetConfigureActivity
import com.obnelor.reflog.features.appwidgets.configure.TimelineWidgetOptionsSelectorActivity
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetHeaderStartTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun plusOpensANewNoteInTheAppAndMoreOpensTheWidgetSettings() {
        val (widgetId, activity) = placeWidget()
        // Confirms the configuration before the header is read.
        activity.findViewById<TextView>(R.id.done_cta).performClick()
        // The header is the view the shadow AppWidgetManager built for this widget id, so its
        // buttons can be clicked like ordinary views.
        val header = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId)

        header.findViewById<View>(R.id.add_item).performClick()
        // nextStartedActivity removes the intent from the queue, so each later read gets the next
        // one started.
        val plus = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, plus.component?.className)
        // Nothing starts the activity on its own; the intent is fed to a built MainActivity to see
        // where it leads.
        val app = Robolectric.buildActivity(MainActivity::class.java, plus).setup().get()
        waitFor { app.topFragment() as? NoteFragment }

        header.findViewById<View>(R.id.widget_more).performClick()
        // Likewise the more button's intent is run through the selector activity, which shows its
        // choices in a dialog.
        Robolectric.buildActivity(TimelineWidgetOptionsSelectorActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        // Its first option, the widget's settings, opens the configuration again.
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val settings = shadowOf(context).nextStartedActivity
        assertEquals(TimelineWidgetConfigureActivity::class.java.name, settings.component?.className)
        // The extra defaults to 0 when missing, so this also checks that it was put.
        assertEquals(widgetId, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }
}
