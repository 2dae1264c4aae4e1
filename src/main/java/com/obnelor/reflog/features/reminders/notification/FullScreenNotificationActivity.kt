/*
 * Shows one reminder as a full-screen view that can appear over the lock screen and turn the
 * display on. onCreate applies the theme, inflates the layout and passes the intent extras to
 * setupNotification, which reads the keys written by FullScreenNotificationIntents, fills three
 * text views and wires five option buttons. If setup fails, the activity finishes at once. Each
 * option closes the screen, opens the note, shows snooze choices, cancels the notification or
 * marks the item done. The MainScope is used only for the delayed finish after marking done, and
 * it is cancelled in onDestroy.
 */
package com.obnelor.reflog.features.reminders.notification

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.obnelor.reflog.BaseActivity
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.broadcasts.MarkDoneUtils
import com.obnelor.reflog.datetime.isRtl
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.reminders.snooze.Snoozer
import com.obnelor.reflog.features.settings.themes.ActivityThemeApplier
import com.obnelor.reflog.notifications.CancelNotificationItem
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.widgets.setDrawablePadding
import com.xiayihui.tools.R
import app.ui.util.dpToPx
import app.ui.util.show
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FullScreenNotificationActivity : BaseActivity() {

    /**
     * Cancelled in onDestroy, so a pending delayed finish from the done option does not run after
     * the activity is destroyed.
     */
    private val scope = MainScope()

    /**
     * Cancels the notification described by the bundle's notification info, and does nothing when
     * readNotificationInfo returns null.
     */
    private fun dismissFromBundle(bundle: Bundle) {
        NotificationActionHandler.readNotificationInfo(bundle)?.let {
            NotificationActionHandler.cancelNotification(this, CancelNotificationItem(it.first, it.second, it.third))
        }
    }

    /**
     * Hides the view when the text is blank, so a missing summary shows nothing.
     */
    private fun bindText(id: Int, text: String) {
        val view = findViewById<TextView>(id)
        view.text = text
        view.show(text.isNotBlank())
    }

    /**
     * Returns true only when the extras carry notification info and at least one of title or
     * description is not blank. On false, onCreate finishes the activity.
     */
    private fun setupNotification(extras: Bundle?): Boolean {
        if (extras != null && NotificationActionHandler.readNotificationInfo(extras) != null) {

            val summary = extras.getString("e_summary", "")
            val title = extras.getString("e_title", "")
            val description = extras.getString("e_description", "")
            val tag = extras.getString("e_tag", "")
            val id = extras.getString("e_entity_id", "")

            // For example, a reminder with only a summary fails here and the screen closes.
            if (title.isBlank() && description.isBlank()) {
                logInfo { "title & description are empty." }
                return false
            }

            // A snooze closes the screen; a cancelled snooze sheet leaves it open.
            val snoozer = Snoozer.SnoozerFactory(this, extras).create { cancelled ->
                if (cancelled) {
                    // nothing to do
                } else {
                    finishAfterTransition()
                }
            }

            // Marking done is offered only when the extras hold mark-done data, as written by
            // MarkDoneUtils.putExtras.
            val canMarkDone = MarkDoneUtils.parseExtras(extras) != null
            val canDismiss = extras.getBoolean("e_dismiss", false)

            bindText(R.id.item_summary, summary)
            bindText(R.id.item_title, title)
            bindText(R.id.item_desc, description)

            // Details are shown only for "task_reminders" entries with an entity id, since
            // NoteRoute is built from that id.
            setupOption(R.id.option_show_details, R.drawable.ic_menu_info_outline_theme_24dp, R.string.generic_show_details, (tag == "task_reminders" && id.isNotBlank())) {
                val intent = MainActivity.intentFor(this, NoteRoute(id))
                finishAfterTransition()
                startActivity(intent)
            }

            setupOption(R.id.option_snooze, R.drawable.ic_bell_sleep_black_18dp, R.string.notification_action_snooze, snoozer.isValid()) {
                snoozer.showOptions()
            }

            setupOption(R.id.option_ok, R.drawable.ic_arrow_downward_black_18dp, R.string.generic_close, true) {
                finishAfterTransition()
            }

            // Dismiss cancels the posted notification before closing, while the plain close option
            // leaves the notification in place.
            setupOption(R.id.option_dismiss, R.drawable.ic_bell_off_black_18dp, R.string.notification_action_dismiss, canDismiss) {
                dismissFromBundle(extras)
                finishAfterTransition()
            }

            setupOption(R.id.option_done, R.drawable.ic_done_single_white_18dp, R.string.note_mark_as_done_cta, canMarkDone) {
                MarkDoneUtils.markDoneFromExtras(extras)
                dismissFromBundle(extras)
                // Finishing is deferred by 100 ms on the main scope. If the activity is destroyed
                // first, the job is cancelled with the scope.
                scope.launch {
                    delay(100)
                    finishAfterTransition()
                }
            }

            return true
        }
        return false
    }

    /**
     * canShow only controls visibility, so the label, the start icon with 20 dp padding and the
     * click listener are set either way.
     */
    private fun setupOption(id: Int, iconRes: Int, stringRes: Int, canShow: Boolean, onAction: () -> Unit) {
        val view = findViewById<TextView>(id)
        view.show(canShow)
        view.setText(stringRes)
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
        view.setDrawablePadding(view.dpToPx(20))
        view.setOnClickListener { onAction() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in effect before any views are
        // created.
        ActivityThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_screen_notification_activity_layout)
        this.isRtl()
        val intent = intent

        // Returns before the lock-screen settings, so an intent that fails setup never wakes the
        // screen.
        if (!setupNotification(intent.extras)) {
            logInfo { "Unable to set up full screen notification." }
            finishAfterTransition()
            return
        }

        // From API 27 the activity methods are used, and older versions fall back to window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
