/*
 * Shows a mock timeline drawn in a chosen theme so the user can try it before applying it.
 * onCreate applies the theme from the intent extra before the base class sets up the window, then
 * tints the navigation bar and sets up the toolbar. It fills a TimelineAdapter from
 * buildPreviewEntries, which builds fixed sample notes and tasks under day headers from resources
 * and the current clock. The floating action button posts the theme through ResultBus and closes
 * the screen.
 */
package com.obnelor.reflog.features.settings.themes

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ColorUtils
import com.obnelor.reflog.BaseActivity
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.tags.TagColorUtils
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.TimelineSummary
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.features.timeline.widget.TimelineAdapter
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

class ThemePreviewActivity: BaseActivity() {

    /**
     * The tag id is the number as text, so the entries below pick tags by comparing ids with "1"
     * to "4"; the color is passed through unchanged, including null.
     */
    private fun createPreviewTag(id: Int, nameRes: Int, color: String?): MiniTag {
        return MiniTag(id.toString(), null, getString(nameRes), color)
    }

    /**
     * Items come out in the order they are added: today's header, a summary header, tomorrow's
     * header with five entries, then a later header with two entries.
     */
    private fun buildPreviewEntries(): List<TimelineItem> {
        val preview = mutableListOf<TimelineItem>()

        // Each pair holds a label and a flag that are passed together to an item; only the
        // high-priority pair and the 2 and 2 checklist pair set the flag to true.
        val highPriority = PriorityUtils.priorityLabel(Priority.HIGH, this) to true
        val simpleNotePriority = ""  to false
        // Progress labels are built from ChecklistMetadata with counts 3 and 1, and 2 and 2, each
        // rendered through the "%d/%d" pattern.
        val taskPriority = ChecklistFormatter.formatProgress(ChecklistMetadata("", 3, 1), "%d/%d") to false
        val themePriority = ChecklistFormatter.formatProgress(ChecklistMetadata("", 2, 2), "%d/%d") to true
        val emptyProgress = "" to false

        // getOrNull gives a null color when a palette has fewer entries than the index asked for,
        // so the tag then behaves like the uncolored simple-note tag.
        val tags = listOf(
                createPreviewTag(1, R.string.preview_tag_design, TagColorUtils.TagColorBinder.designTags().getOrNull(3)),
                createPreviewTag(2, R.string.preview_tag_simple_note, null),
                createPreviewTag(3, R.string.preview_tag_meeting, TagColorUtils.TagColorBinder.meetingTags().getOrNull(2)),
                createPreviewTag(4, R.string.generic_reminders_title, TagColorUtils.TagColorBinder.reminderTags().getOrNull(4))
        )

        val today = LocalDate.now()
        // Today's header and the summary header have no entries under them, so the first entries
        // appear under tomorrow's header.
        preview.add(TimelineUtils.headerItem(today))
        val overdue = TimelineSummary(2, 1, 3, 1)
        preview.add(TimelineItem.HeaderItem(true, overdue))

        val tomorrow = today.plusDays(1)
        preview.add(TimelineUtils.headerItem(tomorrow))

        // Each time is the current LocalTime with its hour and minute replaced, here 10:00, before
        // it goes to TimelineUtils.formatTime; this note carries tags "1" and "2".
        preview.add(TimelineItem.NoteItem("1", null,
                getString(R.string.preview_entry_simple_note_title),
                getString(R.string.preview_entry_simple_note_desc),
                TimelineUtils.formatTime(LocalTime.now().withHour(10).withMinute(0)),
                "",
                simpleNotePriority,
                emptyProgress,
                tags.filter { it.id == "2" || it.id == "1" }.toSet(),
                null,
                null,
                ZonedDateTime.now(),
                null,
                false))

        // Reminder task with the high-priority pair and tag "4"; its last flag is true, while the
        // 14:00 task below passes false.
        preview.add(TimelineItem.TaskItem("6", null,
                getString(R.string.preview_entry_reminder_title),
                getString(R.string.preview_entry_reminder_desc),
                TimelineUtils.formatTime(LocalTime.now().withHour(11).withMinute(0)),
                "",
                highPriority,
                emptyProgress,
                tags.filter { it.id == "4" }.toSet(),
                ZonedDateTime.now(),
                null,
                null,
                null,
                false,
                false,
                true))

        preview.add(TimelineItem.NoteItem("2", null,
                getString(R.string.preview_entry_meeting_title),
                getString(R.string.preview_entry_meeting_desc),
                TimelineUtils.formatTime(LocalTime.now().withHour(12).withMinute(30)),
                "",
                simpleNotePriority,
                emptyProgress,
                tags.filter { it.id == "3" }.toSet(),
                null,
                null,
                ZonedDateTime.now(),
                null,
                false))

        // A task that combines the high-priority pair with the 3 and 1 checklist label and carries
        // no tags.
        preview.add(TimelineItem.TaskItem("7", null,
                getString(R.string.preview_entry_task_title),
                getString(R.string.preview_entry_task_desc),
                TimelineUtils.formatTime(LocalTime.now().withHour(14).withMinute(0)),
                "",
                highPriority,
                taskPriority,
                setOf(),
                ZonedDateTime.now(),
                null,
                null,
                null,
                false,
                false,
                false))

        // One of two notes passed isDone = true; it shows the 2 and 2 checklist label.
        preview.add(TimelineItem.NoteItem("3", null,
                getString(R.string.preview_entry_theme_title),
                getString(R.string.preview_entry_theme_desc),
                TimelineUtils.formatTime(LocalTime.now().withHour(16).withMinute(0)),
                "",
                highPriority,
                themePriority,
                setOf(),
                null,
                null,
                ZonedDateTime.now(),
                null,
                false,
                isDone = true))

        // Two days are added to tomorrow, so this header falls three days after today; if today is
        // the 10th, it shows the 13th.
        val dayAfter = tomorrow.plusDays(1).plusDays(1)
        preview.add(TimelineUtils.headerItem(dayAfter))

        preview.add(TimelineItem.NoteItem("4", null,
                getString(R.string.preview_entry_theme_2_title),
                getString(R.string.preview_entry_theme_2_desc),
                TimelineUtils.formatTime(LocalTime.now().withHour(10).withMinute(10)),
                "",
                simpleNotePriority,
                emptyProgress,
                tags.filter { it.id == "1" }.toSet(),
                null,
                null,
                ZonedDateTime.now(),
                null,
                false))


        // Closes the list with an untagged note at 13:00 that is marked done.
        preview.add(TimelineItem.NoteItem("5", null,
                getString(R.string.preview_entry_last_item_title),
                getString(R.string.preview_entry_last_item_desc),
                TimelineUtils.formatTime(LocalTime.now().withHour(13).withMinute(0)),
                "",
                simpleNotePriority,
                emptyProgress,
                setOf(),
                null,
                null,
                ZonedDateTime.now(),
                null,
                false,
                isDone = true))


        return preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra carries the theme's style resource; a missing one gives the default theme.
        val themeId = intent.getIntExtra("theme_id", -1)
        // The theme must be set before super.onCreate and setContentView, so that the window and
        // the inflated views take their colors from it.
        val currentTheme = ThemeUtils.themeFromStyle(themeId)
        setTheme(currentTheme.styleRes)
        with(window) {
            // Light themes on API levels below O_MR1 get primaryTextColor for the navigation bar;
            // dark themes, and every theme on newer levels, get colorPrimary. Both colors resolve
            // after setTheme, so they come from the previewed theme.
            navigationBarColor = if (!currentTheme.isDark && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                ColorUtils.resolveAttrColor(this@ThemePreviewActivity, R.attr.primaryTextColor)
            } else {
                ColorUtils.resolveAttrColor(this@ThemePreviewActivity, R.attr.colorPrimary)
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.theme_preview_screen)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Resolved against the toolbar view rather than the activity.
        toolbar.setTitleTextColor(ColorUtils.resolveAttrColor(toolbar, R.attr.toolbarTextColor))
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            title = getString(R.string.theme_preview_screen_title)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // All four callbacks are no-ops, so any action the adapter reports from a preview row is
        // ignored.
        val adapter = TimelineAdapter({}, {}, {}, {})
        // Stable ids must be set before the adapter is attached, because RecyclerView.Adapter
        // throws if this changes while observers are registered.
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter

        // The list is filled once here and not updated afterwards.
        adapter.setItems(buildPreviewEntries(), null)

        // Applying the theme posts it under the "theme_id" key, converted by
        // AnalyticsParams.fromTheme, and then closes the preview without setting a result intent.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            ResultBus.shared.post("theme_id", AnalyticsParams.fromTheme(currentTheme))
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
