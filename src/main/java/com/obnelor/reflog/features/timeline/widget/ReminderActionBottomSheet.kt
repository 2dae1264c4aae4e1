/*
 * Opens a bottom sheet of actions for a reminder row: mark done, pin its notification, or open its
 * details. showSheet inflates the sheet, setup fills the title and wires each option, and then the
 * sheet is shown. Each action dismisses the sheet after starting its work.
 */
package com.obnelor.reflog.features.timeline.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import app.router.Screen
import app.ui.util.show
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.broadcasts.MarkDoneUtils
import com.obnelor.reflog.features.reminders.details.ReminderDetailPath
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.notifications.CancelNotificationItem
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.notifications.NotificationsHelper
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.setOnClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ReminderActionBottomSheet {

    fun showSheet(context: Context, goTo: (Screen<*>) -> Unit, entry: TimelineItem.ReminderItem) {
        val sheet = BottomSheetFactory.create(context, R.layout.timeline_reminder_actions_bottom_sheet_layout)

        setup(sheet, context, goTo, entry)
        sheet.show()
    }

    private fun setup(sheet: BottomSheetDialog, context: Context, goTo: (Screen<*>) -> Unit, item: TimelineItem.ReminderItem) {
        val title = sheet.findViewById<TextView>(R.id.reminder_title)
        title?.text = item.title

        // Read once, during setup, from the device clock. The done and pin options show only when
        // the reminder's date equals this day, so a reminder dated tomorrow offers only details.
        val today = LocalDate.now()

        // When the layout lacks the view, findViewById returns null and this option is left
        // unwired.
        sheet.findViewById<View>(R.id.option_done)?.let { optionDone ->
            optionDone.show(item.date == today)
            optionDone.setOnClickListener {
                MarkDoneUtils.markReminderAsDone(item.reminderId)
                // Cancels using the reminder id's hashCode, the "reminders" label and the reminder
                // id itself.
                NotificationActionHandler.cancelNotification(ReflogApp.instance, CancelNotificationItem(
                    item.reminderId.hashCode(), "reminders", item.reminderId))
                sheet.dismiss()
            }
        }

        sheet.findViewById<View>(R.id.option_pin_notification)?.let { view ->
            view.show(item.date == today)
            view.setOnClickListener {
                // The refresh runs in GlobalScope, so it is not tied to the sheet and keeps going
                // after the dismiss below.
                GlobalScope.launch {
                    NotificationsHelper.refreshReminder(context, item.reminderId, false, false, false)
                }
                sheet.dismiss()
            }
        }

        sheet.setOnClick(R.id.option_details) {
            goTo(ReminderDetailPath(item.reminderId))
            sheet.dismiss()
        }
    }
}
