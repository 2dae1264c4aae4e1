/*
 * Shows and edits the theme settings: a mode row, either a single-theme row or day and night rows,
 * and night start and end times for the timed mode. State flows from ThemesViewModel into
 * bindThemes, which rebinds every row and recreates the activity when the resolved theme changes.
 * User choices go back either as ThemeSettingsAction dispatches or as a pushed ThemeSettingsHost
 * for picking a theme. The feature guard, trial manager and freemium helper are built in onCreate,
 * and onViewCreated, bindThemes and onResume all rely on them already existing.
 */
package com.obnelor.reflog.features.settings.themes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.util.show
import app.ui.util.showChild
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.features.timeline.formatTime
import com.obnelor.reflog.widgets.ViewStubComponent
import com.obnelor.reflog.widgets.chips.ChipPicker
import com.obnelor.reflog.widgets.pickers.TimePickerHelper
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime

class ThemesFragment: BaseFragment() {

    /**
     * Holds the theme applied by the last bindThemes call; it stays null until the first bind, so
     * the first state only records the theme and never triggers a recreate.
     */
    private var currentTheme: AppTheme? = null
    private lateinit var freemiumMessageHelper: FreemiumMessageHelper
    private lateinit var featureGuard: FeatureGuard
    private lateinit var freeTrialComponent: FreeTrialManager

    private lateinit var freeQuotaMessageComponent: ViewStubComponent<FreeQuotaMessageComponent>

    override fun getScreenName(): String {
        return "theme settings"
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.generic_themes_title)
    }

    private lateinit var root: View
    private lateinit var viewModel: ThemesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        featureGuard = FeatureGuard.create(requireContext())
        freeTrialComponent = FreeTrialManager(requireContext())
        freemiumMessageHelper = FreemiumMessageHelper(featureGuard, freeTrialComponent, AddOnPrompt.THEMES)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.themes_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.trackScreen(this)
        root = view

        // The quota message sits in a view stub named by free_quota_stub and free_quota;
        // showFreeQuotaMessage binds it from onResume.
        freeQuotaMessageComponent = ViewStubComponent(view, R.id.free_quota_stub, R.id.free_quota)
        viewModel = ViewModelProvider(this, ThemeViewModelFactory()).get(ThemesViewModel::class.java)
        // Null states are skipped, and each non-null state rebinds the whole screen.
        viewModel.observeState(viewLifecycleOwner) {
            it?.let(this::bindThemes)
        }
        // A RecreateEvent from the view model rebuilds the activity directly, while any other
        // event type is ignored here.
        addSubscription(viewModel.subscribe {
            if (it is ThemeSettingsEvent.RecreateEvent) {
                requireActivity().recreate()
            }
        })
    }

    /**
     * Rebinds every row on each emission. Click listeners are replaced each time, so they capture
     * the latest state. Visibility follows mode: SINGLE shows only the single-theme row, any other
     * mode shows the day and night rows, and only TIME_DAY_NIGHT shows the night time header and
     * rows.
     */
    private fun bindThemes(state: ThemeSettingsState) {

        val context = requireContext()

        val activeTheme = ThemeResolver.resolveTheme(state, context)
        // Theming counts as locked when the guard refuses the THEMES add-on; in this method the
        // flag only affects how getThemeLabel renders the theme names.
        val isThemingLocked = !featureGuard.isAllowed(AddOnPrompt.THEMES)

        // A different resolved theme needs the activity rebuilt to apply its style
        if (currentTheme != null && activeTheme != currentTheme) {
            requireActivity().recreate()
        }

        currentTheme = activeTheme

        root.findViewById<View>(R.id.mode_container).setOnClickListener {
            showModePicker(state)
        }

        root.findViewById<TextView>(R.id.theme_mode).setText(state.mode.labelRes)

        val singleTheme = root.findViewById<View>(R.id.single_theme_container)
        singleTheme.setOnClickListener {
            dispatchAllTheme(state)
        }
        singleTheme.show(state.mode == ThemeMode.SINGLE)
        root.findViewById<TextView>(R.id.single_theme).setText(getThemeLabel(state.singleTheme, requireContext(), isThemingLocked))
        root.showChild(R.id.single_theme_divider, state.mode == ThemeMode.SINGLE)

        val dayTheme = root.findViewById<View>(R.id.day_theme_container)
        dayTheme.show(state.mode != ThemeMode.SINGLE)
        dayTheme.setOnClickListener {
            dispatchDayTheme(state)
        }
        root.findViewById<TextView>(R.id.day_theme).setText(getThemeLabel(state.dayTheme, requireContext(), isThemingLocked))
        root.showChild(R.id.day_theme_divider, state.mode != ThemeMode.SINGLE)

        val nightTheme = root.findViewById<View>(R.id.night_theme_container)
        nightTheme.show(state.mode != ThemeMode.SINGLE)
        nightTheme.setOnClickListener {

            dispatchNightTheme(state)
        }

        root.findViewById<TextView>(R.id.night_theme).setText(getThemeLabel(state.nightTheme, requireContext(), isThemingLocked))
        root.showChild(R.id.night_theme_divider, state.mode != ThemeMode.SINGLE)

        // Each time picker changes one end of the night window and pairs it with the other end
        // taken from the captured state. For example, picking 23:00 as the start while the end is
        // 07:00 dispatches SetNightTimes(23:00 to 07:00).
        root.findViewById<View>(R.id.night_time_start_container).apply {
            setOnClickListener {
                showTimePicker(state.nightTimes.first) {
                    viewModel.dispatch(ThemeSettingsAction.SetNightTimes(it to state.nightTimes.second))
                }
            }
            show(state.mode == ThemeMode.TIME_DAY_NIGHT)
        }

        root.findViewById<View>(R.id.night_time_end_container).apply {
            setOnClickListener {
                showTimePicker(state.nightTimes.second) {
                    viewModel.dispatch(ThemeSettingsAction.SetNightTimes(state.nightTimes.first to it))
                }
            }
            show(state.mode == ThemeMode.TIME_DAY_NIGHT)
        }

        root.findViewById<TextView>(R.id.night_time_start).setText(state.nightTimes.first.formatTime())
        root.findViewById<TextView>(R.id.night_time_end).setText(state.nightTimes.second.formatTime())
        root.findViewById<View>(R.id.night_time_header).show(state.mode == ThemeMode.TIME_DAY_NIGHT)
        root.showChild(R.id.night_time_divider, state.mode == ThemeMode.TIME_DAY_NIGHT)

        // The day and night dots follow activeTheme.isDark rather than the mode, so they reflect
        // whichever theme ThemeResolver picked.
        root.showChild(R.id.day_dot, !activeTheme.isDark)
        root.showChild(R.id.night_dot, activeTheme.isDark)
    }

    /**
     * Offers only the modes that ThemeModes.isSupported accepts, with the current mode preselected
     * by its value. The chosen option's id is mapped back to a ThemeMode through ThemeModes.get
     * before it is dispatched.
     */
    private fun showModePicker(state: ThemeSettingsState) {
        val items = ThemeMode.values()
                .filter {
                    ThemeModes.isSupported(it)
                }
                .map {
                    ChipPicker.OptionItem(it.value, requireContext().getString(it.labelRes))
                }

        ChipPicker.show(requireContext(), "", items, state.mode.value) {
            val mode = ThemeModes.get(it.id)
            viewModel.dispatch(ThemeSettingsAction.SetMode(mode))
        }
    }

    /**
     * The three dispatch methods open ThemeSettingsHost with a filter value naming the slot being
     * edited and the style of that slot's current theme.
     */
    private fun dispatchAllTheme(state: ThemeSettingsState) {
        screen?.pushTo(ThemeSettingsHost(ThemeFilter.ALL.value, state.singleTheme.styleRes))
    }

    private fun dispatchDayTheme(state: ThemeSettingsState) {
        screen?.pushTo(ThemeSettingsHost(ThemeFilter.DAY.value, state.dayTheme.styleRes))
    }

    private fun dispatchNightTheme(state: ThemeSettingsState) {
        screen?.pushTo(ThemeSettingsHost(ThemeFilter.NIGHT.value, state.nightTheme.styleRes))
    }

    /**
     * Builds a LocalTime from the picker's hour and minute, so seconds are always zero.
     */
    private fun showTimePicker(time: LocalTime, onTimeSet: (LocalTime) -> Unit) {
        TimePickerHelper.showTimePicker(requireContext(), time) { hour, minute ->
            onTimeSet(LocalTime.of(hour, minute))
        }
    }

    private fun showFreeQuotaMessage() {
        freemiumMessageHelper.bind(this, freeQuotaMessageComponent)
    }

    /**
     * The helper is refreshed before the message is bound, so the quota message reflects the guard
     * and trial state at the time of resume.
     */
    override fun onResume() {
        super.onResume()
        freemiumMessageHelper.refresh()
        showFreeQuotaMessage()
    }
}
