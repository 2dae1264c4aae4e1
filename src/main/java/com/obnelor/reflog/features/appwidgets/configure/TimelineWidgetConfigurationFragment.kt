/*
 * Drives a widget settings screen for the timeline home screen widget, where the user picks a
 * theme, background opacity, font scale and mode and sees a live preview. Each change goes through
 * setState into the WidgetConfigViewModel and a local copy, then the affected views are redrawn.
 * The preview list is built from sample timeline items and colored through a cached WidgetTheme,
 * which is cleared whenever the theme changes. A feature check in onResume sets whether locked
 * themes may be saved. Saving stores the state, refreshes the widget and returns the widget id as
 * the activity result.
 */
package com.obnelor.reflog.features.appwidgets.configure

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.find
import app.ui.util.show
import app.ui.util.showChild
import com.xiayihui.tools.R
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.DelegateAdapters
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityUtils
import com.obnelor.reflog.datetime.followItem
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.LogsWidgetProvider
import com.obnelor.reflog.features.appwidgets.WidgetMode
import com.obnelor.reflog.features.appwidgets.WidgetOptionMapper
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.appwidgets.layouts.WidgetLayoutIds
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.settings.themes.AppTheme
import com.obnelor.reflog.features.settings.themes.ThemeUtils
import com.obnelor.reflog.features.tags.color.TagColorBinder
import com.obnelor.reflog.features.tags.color.TagColorHelper
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.features.timeline.configuration.WidgetConfigurationNavKey
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.widgets.HorizontalValueView
import com.obnelor.reflog.widgets.pickers.ChipPicker
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * The screen path supplies the widget id in onViewCreated; the theme list is first filled once the
 * feature check in onResume reports.
 */
class TimelineWidgetConfigurationFragment : BaseFragment() {

    private lateinit var root: View

    /**
     * Zero means no widget id was found; saveWidget refuses to save in that case.
     */
    private var widgetId = 0
    private lateinit var featureGuard: FeatureGuard
    private lateinit var viewModel: WidgetConfigViewModel
    private lateinit var state: WidgetConfigurationState
    /**
     * Stays false until the themes feature check reports, so locked themes look locked at first.
     */
    private var unlocked = false

    private lateinit var opacityText: TextView
    private lateinit var themesRecyclerView: RecyclerView
    private lateinit var timeline: CompositeAdapter
    private lateinit var fontScale: HorizontalValueView
    private lateinit var modeView: HorizontalValueView
    private lateinit var doneCta: View
    private lateinit var tagColorHelper: TagColorHelper
    private lateinit var themesAdapter: CompositeAdapter

    /**
     * Fixed ordering of all app themes, used for every rebuild of the theme list.
     */
    private val themes = ThemeUtils.orderedThemes(AppTheme.values().toList())

    /**
     * Cached theme colors and sizes for the selected theme; null means getWidgetTheme must rebuild
     * it.
     */
    private var widgetTheme: WidgetTheme? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appwidget_timeline_configure_screen_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here so it exists before onResume runs the feature check.
        featureGuard = FeatureGuard.create(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.track(this)

        root = view.find<View>(R.id.root)

        tagColorHelper = TagColorHelper(requireContext())

        SharedPreferencesSettings(requireContext())

        // A missing path or a path of another type falls back to 0, which sends the screen back.
        widgetId = (getScreen() as? TimelineWidgetPath)?.getAppWidgetId() ?: 0

        viewModel = ViewModelProvider(this).get(WidgetConfigViewModel::class.java)
        if (widgetId == 0) {
            finishActivity()
        }

        // The view model returns the state for this widget id; every setup step below reads it.
        state = viewModel.getState(widgetId)

        setupThemes(view)
        setupOpacity(view)
        setupTimeline(view)
        setupFontScale(view)
        setupMode(view)

        doneCta = view.find<View>(R.id.done_cta)
        doneCta.setOnClickListener {
            saveWidget()
        }

        // Runs after every setup step, because it redraws the background and preview through views
        // they create.
        selectTheme(state.theme)
    }

    override fun onResume() {
        super.onResume()

        // Rerun on each resume, so the lock marks and the done button follow the latest purchase
        // status.
        featureGuard.checkFeature(AddOnPrompt.THEMES) { isUnlocked ->
            unlocked = isUnlocked
            updateThemes()
            updateDoneButton()
        }
    }

    override fun getScreenName(): String = "twidget setting"

    override fun getTitle(context: Context): String {
        return context.getString(R.string.widget_settings)
    }

    /**
     * Back navigation first saves. saveWidget sets the result and goes back itself, and false is
     * returned afterwards.
     */
    override fun isPopEnabled(): Boolean {
        saveWidget()
        return false
    }

    private fun finishActivity() {
        getScreen()?.goBack()
    }

    private fun setupThemes(view: View) {
        themesRecyclerView = view.findViewById(R.id.themes_recyclerview)
        themesRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        themesAdapter = CompositeAdapter(listOf(
                DelegateAdapters.create(R.layout.board_list_name_bubble_layout, ConfigureTheme::class) { v, items, position ->
                    bindThemeOption(v, items[position] as ConfigureTheme)
                }))

        themesRecyclerView.adapter = themesAdapter
    }

    private fun bindThemeOption(v: View, item: ConfigureTheme) {
        val view = v as TextView
        // Themes that are not free show a lock mark until the themes add-on is unlocked.
        val lockText = if (!item.theme.isFree && !unlocked) "  🔒" else ""
        view.text = getString(item.theme.nameRes) + lockText
        view.isSelected = item.isSelected
        // selectTheme updates state and colors; updateThemes then rebuilds the list so the
        // selection mark moves and the list scrolls to it.
        view.setOnClickListener {
            selectTheme(item.theme)
            updateThemes()
        }
    }

    private fun setupOpacity(view: View) {
        opacityText = view.findViewById(R.id.opacity_value)

        val slider = view.findViewById<AppCompatSeekBar>(R.id.opacity_seekbar)

        // Set before the listener is attached, so loading the stored value does not write state
        // back.
        slider.progress = state.opacity
        slider.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Every progress change, from the user or not, is stored at once and redrawn.
                setState(state.copy(opacity = progress))
                updateOpacity()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // do nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // do nothing
            }
        })

        updateOpacity()
    }

    private fun setupTimeline(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.timeline)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        timeline = CompositeAdapter(listOf(
                DelegateAdapters.create(R.layout.appwidget_timeline_item_layout, TimelineItem.Entry::class) { v, items, position ->
                    bindEntry(v, items[position] as TimelineItem.Entry)
                },
                DelegateAdapters.create(R.layout.appwidget_timeline_task_item_layout, TimelineItem.TaskEntry::class) { v, items, position ->
                    bindTask(v, items[position] as TimelineItem.TaskEntry)
                }))

        recyclerView.adapter = timeline

        // The first preview is drawn here, before the theme is applied in onViewCreated.
        updatePreview()
    }

    private fun setupFontScale(view: View) {
        fontScale = view.findViewById(R.id.font_size_value)
        fontScale.setOnClickListener {
            // Offers every FontScale sorted by natural order with the current one preselected; the
            // chosen id is mapped back through WidgetOptionMapper.
            ChipPicker.create(requireContext(), getString(R.string.font_size_header), FontScale.values().sortedArray().map { ChipPicker.OptionItem(it.id, getString(it.title)) }, state.fontScale.id) {
                val fontScale = WidgetOptionMapper.fontScaleFromId(it.id)
                setState(state.copy(fontScale = fontScale))
                updateFontScale()
            }.show()
        }

        updateFontScale()
    }

    private fun setupMode(view: View) {
        modeView = view.findViewById(R.id.widget_mode_value)
        modeView.setOnClickListener {
            // Modes are listed in ascending id order so the picker order follows the ids.
            val options = WidgetMode.values().toList()
                    .sortedBy { it.id }
                    .map { ChipPicker.OptionItem(it.id, getString(it.title)) }
            ChipPicker.create(requireContext(), "", options, state.mode.id) {
                val newState = WidgetOptionMapper.widgetModeFromId(it.id)
                // Picking the mode already in use changes nothing.
                if (state.mode != newState) {
                    setState(state.copy(mode = newState))
                    updateModeOption()
                }
            }.show()
        }

        updateModeOption()
    }

    private fun scrollToSelectedTheme() {
        // findPosition gives a negative index when no item is selected; nonNegativeOrNull turns
        // that into null so no scroll happens.
        themesAdapter.findPosition { (it as? ConfigureTheme)?.isSelected ?: false }
                .nonNegativeOrNull()
                ?.let {
                    themesRecyclerView.followItem(it)
                }
    }

    private fun updateModeOption() {
        modeView.setValueRes(state.mode.title)

        // The options row is relabeled and its click target replaced on each mode change, so only
        // the last listener stays.
        val optionsView = root.find<TextView>(R.id.options)

        when (state.mode) {
            WidgetMode.TIMELINE -> {
                optionsView.setText(R.string.settings_item_timeline_config_title)
                optionsView.setOnClickListener {
                    // Timeline mode opens the timeline configuration screen for this widget.
                    getScreen()?.pushTo(WidgetConfigurationNavKey(widgetId))
                }
            }
            WidgetMode.UNPLANNED_TASKS -> {
                optionsView.setText(R.string.generic_options)
                optionsView.setOnClickListener {
                    // The two unplanned modes open the same options screen; the boolean chooses
                    // tasks (true) or notes (false).
                    getScreen()?.pushTo(UnplannedTasksNotesWidgetOptionsPath(widgetId, true))
                }
            }
            WidgetMode.UNPLANNED_NOTES -> {
                optionsView.setText(R.string.generic_options)
                optionsView.setOnClickListener {
                    getScreen()?.pushTo(UnplannedTasksNotesWidgetOptionsPath(widgetId, false))
                }
            }
        }

    }

    private fun updateDoneButton() {
        // Saving is blocked while a theme that is not free is selected and the themes add-on is still
        // locked.
        doneCta.isEnabled = state.theme.isFree || unlocked
    }

    private fun saveWidget() {
        if (widgetId == 0) {
            return
        }

        // The lock status is passed along with the save.
        viewModel.saveState(unlocked)
        // Redraws the home screen widget at once with the new settings.
        LogsWidgetProvider.updateWidget(requireContext(), widgetId, AppWidgetManager.getInstance(requireContext()))

        // The app widget host expects RESULT_OK with EXTRA_APPWIDGET_ID from a configuration
        // screen; without it the widget may not be added.
        val backIntent = Intent()
        backIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        requireActivity().setResult(Activity.RESULT_OK, backIntent)
        finishActivity()
    }

    /**
     * Keeps the view model and the local copy equal; all state changes go through here.
     */
    private fun setState(newState: WidgetConfigurationState) {
        viewModel.setState(newState)
        state = newState
    }

    private fun selectTheme(theme: AppTheme) {
        setState(state.copy(theme = theme))

        // The cache is cleared first, so the background and preview read colors of the new theme
        // and not the old one.
        widgetTheme = null
        updateWidgetBackground(getWidgetTheme())
        updatePreview()
        updateDoneButton()
    }

    private fun updateThemes() {
        // Builds a fresh item per theme, marking only the one equal to the current theme.
        themesAdapter.setItems(themes.map { ConfigureTheme(it, it == state.theme) })
        scrollToSelectedTheme()
    }

    private fun updateFontScale() {
        fontScale.setValueRes(state.fontScale.title)
        updatePreview()
    }

    private fun updateOpacity() {
        opacityText.text = "${state.opacity} %"
        updateWidgetBackground(getWidgetTheme())
    }

    /**
     * Builds the theme once from the selected theme's style wrapped around the context and keeps
     * it until selectTheme clears it.
     */
    private fun getWidgetTheme(): WidgetTheme =
        widgetTheme
                ?: run {
                    WidgetTheme(requireContext(), ContextThemeWrapper(requireContext(), state.theme.styleRes)
                            .theme)
                            .apply {
                                widgetTheme = this
                            }
                }

    /**
     * Also used by bindTask for the shared fields, so colors set here may be overridden
     * afterwards.
     */
    private fun bindEntry(view: View, item: TimelineItem.Entry) {
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<TextView>(R.id.description).text = item.description
        view.findViewById<TextView>(R.id.metadata).text = item.metadata

        val theme = getWidgetTheme()

        setImageTints(view, theme.secondaryColor, R.id.check)
        setBackgroundColors(view, theme.secondaryColor, R.id.line)
        setTextColors(view, theme.secondaryColor, R.id.title)
        setTextColors(view, theme.primaryTextColor, R.id.metadata, R.id.description)

        setTextSizes(view, theme.regularFontSize, R.id.title)
        setTextSizes(view, theme.smallFontSize, R.id.metadata, R.id.description)

        val tagsContainer = view.find<View>(R.id.tags_container)

        tagsContainer.show(item.tags.isNotEmpty())

        if (item.tags.isNotEmpty()) {
            // Tags are shown in name order and fill the fixed slot pairs from WidgetLayoutIds;
            // tags beyond the number of pairs are not shown.
            val tags = item.tags.sortedBy { it.name }

            // The first id of each pair is the name text and the second the color image. With 2
            // tags and 3 pairs, the third pair is hidden.
            WidgetLayoutIds.idPairs().forEachIndexed { index, ids ->
                val tag = tags.getOrNull(index)
                if (tag == null) {
                    tagsContainer.showChild(ids.first, false)
                    tagsContainer.showChild(ids.second, false)
                } else {
                    tagsContainer.showChild(ids.first, true)
                    tagsContainer.showChild(ids.second, true)

                    val colors = tagColorHelper.colorsFor(tag.color, theme)
                    // A tag without a set color keeps its name but hides the color image.
                    if (colors.isSet) {
                        tagsContainer.find<ImageView>(ids.second)
                                .setColorFilter(colors.accentColor)
                    } else {
                        tagsContainer.showChild(ids.second, false)
                    }

                    tagsContainer.find<TextView>(ids.first).apply {
                        text = tag.name
                        setTextColor(colors.textColor)
                    }
                }
            }
        }
    }

    private fun bindTask(view: View, item: TimelineItem.TaskEntry) {
        // The task is turned into a plain entry so bindEntry can bind the shared fields and tags.
        val base = TimelineUtils.toTagItem(item)

        bindEntry(view, base)

        // Completed tasks show a check icon; open ones show a bullet.
        view.findViewById<ImageView>(R.id.check).setImageResource(
                if (item.isCompleted) {
                    R.drawable.ic_check_circle_appwidget_24dp
                } else {
                    R.drawable.appwidget_timeline_task_bullet_background
                }
        )

        val theme = getWidgetTheme()
        // Set after bindEntry so it replaces the title color chosen there.
        setTextColors(view, if (item.isCompleted) theme.secondaryTextColor else theme.secondaryColor, R.id.title)
    }

    /**
     * Fills the preview with fixed sample items built from string resources and the current clock;
     * it is rebuilt on theme and font changes so the bindings reread colors and sizes.
     */
    private fun updatePreview() {
        val highPriority = PriorityUtils.colorFor(Priority.HIGH, requireContext()) to true
        val empty = "" to false
        val pendingChecklist = ChecklistFormatter.format(ChecklistMetadata("", 3, 1), "%d/%d") to false
        val completedChecklist = ChecklistFormatter.format(ChecklistMetadata("", 2, 2), "%d/%d") to true

        // One plain entry and two tasks exercise both delegate layouts, tags, a priority color and
        // both checklist samples.
        val entries = listOf<TimelineItem>(
                TimelineItem.Entry(
                        "4",
                        null,
                        getString(R.string.preview_entry_theme_2_title),
                        getString(R.string.preview_entry_theme_2_desc),
                        TimelineUtils.formatTime(LocalTime.now().withHour(10).withMinute(10)),
                        "",
                        empty,
                        "" to false,
                        setOf(MiniTag(
                                "",
                                null,
                                getString(R.string.tag_name_hint),
                                TagColorBinder.colors()[0])),
                        null,
                        null,
                        ZonedDateTime.now(),
                        null,
                        false),
                TimelineItem.TaskEntry(
                        "7",
                        null,
                        getString(R.string.preview_entry_task_title),
                        getString(R.string.preview_entry_task_desc),
                        TimelineUtils.formatTime(LocalTime.now().withHour(16).withMinute(0)),
                        "",
                        highPriority,
                        pendingChecklist,
                        emptySet(),
                        ZonedDateTime.now(),
                        null,
                        null,
                        null,
                        isCompleted = false,
                        isImportant = true,
                        isPlanned = false),
                TimelineItem.TaskEntry(
                        "3",
                        null,
                        getString(R.string.preview_entry_theme_title),
                        getString(R.string.preview_entry_theme_desc),
                        TimelineUtils.formatTime(LocalTime.now().withHour(14).withMinute(0)),
                        "",
                        empty,
                        completedChecklist,
                        emptySet(),
                        ZonedDateTime.now(),
                        null,
                        null,
                        null,
                        isCompleted = false,
                        isImportant = false,
                        isPlanned = true)
        )

        // Replacing the items binds them again, applying the current theme and font scale.
        timeline.setItems(entries)
    }

    private fun updateWidgetBackground(theme: WidgetTheme) {
        // Maps the percentage to an image alpha from 0 to 255; 50 gives 127.49 after float
        // rounding, truncated to 127.
        val opacity = (2.55f * state.opacity).toInt()
        setImageTints(root, theme.backgroundColor, R.id.widget_background)
        root.findViewById<ImageView>(R.id.widget_background).imageAlpha = opacity
        setTextColors(root, theme.primaryTextColor, R.id.header_text)
    }

    /**
     * Each of these helpers applies one value to every listed id found under the given view.
     */
    private fun setBackgroundColors(view: View, color: Int, vararg ids: Int) {
        ids.forEach {
            view.findViewById<View>(it).setBackgroundColor(color)
        }
    }

    private fun setImageTints(view: View, color: Int, vararg ids: Int) {
        ids.forEach {
            ImageViewCompat.setImageTintList(view.findViewById<ImageView>(it), ColorStateList.valueOf(color))
        }
    }

    private fun setTextColors(view: View, color: Int, vararg ids: Int) {
        ids.forEach {
            view.findViewById<TextView>(it).setTextColor(color)
        }
    }

    private fun setTextSizes(view: View, size: Int, vararg ids: Int) {
        ids.forEach {
            // The base size is multiplied by the current font scale and set in sp, so a font
            // change needs a rebind to show.
            view.findViewById<TextView>(it).setTextSize(TypedValue.COMPLEX_UNIT_SP, state.fontScale.scale * size)
        }
    }
}
