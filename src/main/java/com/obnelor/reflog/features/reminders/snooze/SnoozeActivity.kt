/*
 * Shows a snooze options sheet for one reminder. The reminder's id, key, entity id and entity type
 * are stored as intent extras by putItemExtras, and bindIntent hands those extras to
 * Snoozer.SnoozerFactory. The presenter it builds shows its options and gets a callback that
 * finishes the activity. Each new intent first dismisses the previous presenter. If no valid
 * presenter comes back, the activity finishes at once, and pausing dismisses whatever sheet is
 * showing.
 */
package com.obnelor.reflog.features.reminders.snooze

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obnelor.reflog.BaseActivity
import com.obnelor.reflog.features.settings.themes.ActivityThemeApplier
import com.obnelor.reflog.notifications.ReminderItem
import com.xiayihui.tools.R

class SnoozeActivity: BaseActivity() {

    private var snoozePresenter: Snoozer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before the layout below is
        // inflated.
        ActivityThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.standalone_activity_to_show_bottom_sheet)
        bindIntent(intent);
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        bindIntent(intent)
    }

    private fun bindIntent(intent: Intent?) {
        // Dismissing first keeps a sheet from an earlier intent from staying open when onNewIntent
        // rebinds.
        snoozePresenter?.dismiss()

        snoozePresenter = Snoozer.SnoozerFactory(this, intent?.extras)
                .create {
                    finishAfterTransition()
                }
                ?.also {
                    it.showOptions()
                }

        // Comparing with true covers both a null from create and a presenter that reports itself
        // invalid.
        if (snoozePresenter?.isValid() != true) {
            finishAfterTransition()
        }
    }

    override fun onPause() {
        super.onPause()
        snoozePresenter?.dismiss()
    }

    companion object {
        fun createIntent(context: Context, item: ReminderItem): Intent {
            val intent = Intent(context, SnoozeActivity::class.java)
            putItemExtras(intent, item)
            return intent
        }

        /**
         * SnoozerFactory receives these four entries as the intent's extras.
         */
        fun putItemExtras(intent: Intent, item: ReminderItem) {
            intent.putExtra("snooze_reminder_id", item.reminderId)
            intent.putExtra("snooze_reminder_key", item.reminderKey)
            intent.putExtra("snooze_entity_id", item.entityId)
            intent.putExtra("snooze_entity_type", item.entityType)
        }
    }
}
