/*
 * Shows the app themes for the host screen's category as a radio list, lets the user preview the
 * checked one, and applies it if it may be used. onCreate builds the feature guard before
 * onViewCreated, which reads the saved theme, fills the radio group and maps each generated button
 * id to its theme. Apply, and any AppTheme delivered on the result bus under THEME_ID, both go
 * through confirmThemeChange. There the guard commits unlocked themes by posting the selection and
 * going back, opens the purchase screen for locked ones, or rebuilds the list when its prompt is
 * dismissed.
 */
package com.obnelor.reflog.features.settings.themes

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.toParams
import com.obnelor.reflog.settings.PreferencesStore
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R

class ThemeSelectorFragment : BaseFragment() {

    private lateinit var themeRadioGroup: RadioGroup
    private lateinit var preferences: PreferencesStore

    private lateinit var featureGuard: FeatureGuard

    /**
     * Turns the checked radio id into a theme for both buttons; when nothing is checked the id is
     * -1, which has no entry, so the click does nothing.
     */
    private val themeIdMap = hashMapOf<Int, AppTheme>()

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.track(this)

        preferences = SharedPreferencesSettings(requireContext())
        themeRadioGroup = view.findViewById(R.id.theme_radio) as RadioGroup

        // Read once, so confirmThemeChange always compares against the theme saved when the view
        // was created, and re-picking it returns early.
        val selectedTheme = getSavedTheme()

        populateThemes(selectedTheme)

        view.findViewById<Button>(R.id.apply_theme_cta).setOnClickListener {
            val theme = themeIdMap[themeRadioGroup.checkedRadioButtonId]
            theme?.let {
                confirmThemeChange(it, selectedTheme)
            }
        }

        view.findViewById<View>(R.id.preview_theme_cta).setOnClickListener {
            val theme = themeIdMap[themeRadioGroup.checkedRadioButtonId]
            theme?.let {
                Analytics.track(AnalyticsEvent.AppUpdateTracker.themePreviewed(it.name))
                val intent = Intent(requireContext(), ThemePreviewActivity::class.java)
                intent.putExtra(THEME_ID, it.styleRes)
                startActivity(intent)
            }
        }

        val bus = ResultBus.getInstance()
        addSubscription(bus.subscribe(THEME_ID) { value ->
            if (value is AppTheme) {
                confirmThemeChange(value, selectedTheme)
                bus.finish(THEME_ID)
            }
        })
    }

    private fun getSavedTheme(): AppTheme {
        // A ThemeSettingsHost screen supplies the theme key; any other screen falls back to the
        // stored preference.
        return if (screen is ThemeSettingsHost) {
            resolveTheme((screen as ThemeSettingsHost).getThemeKey())
        } else {
            preferences.getSelectedTheme()
        }
    }
    private fun populateThemes(selectedTheme: AppTheme) {

        val category = getThemeCategory()
        val themeList = ThemeCatalog.themesFor(category)

        // Cleared first because a dismissed access prompt calls this again, and the buttons would
        // otherwise be added twice.
        themeRadioGroup.removeAllViews()

        // Lock state is checked once for the whole list and passed to every label.
        val locked = !featureGuard.isUnlocked(AddOnPrompt.THEMES)
        val inflater = LayoutInflater.from(requireContext())

        var targetId: Int? = null

        orderedThemes(themeList).forEach { theme ->
            val radioButton = inflater.inflate(R.layout.themes_item_layout, themeRadioGroup, false) as RadioButton
            // RadioGroup tracks its checked button by id, and themeIdMap is keyed by the same id,
            // so each button needs its own.
            radioButton.id = View.generateViewId()
            radioButton.text = theme.label(requireContext(), locked)

            themeRadioGroup.addView(radioButton)
            themeIdMap[radioButton.id] = theme

            if (selectedTheme == theme) {
                targetId = radioButton.id
            }
        }

        // Checked only after all buttons are added; if the saved theme is not in the filtered
        // list, no button is checked.
        targetId?.let { themeRadioGroup.check(it) }
    }

    private fun commitTheme(theme: AppTheme) {
        Analytics.track(AnalyticsEvent.AppUpdateTracker.themeSelected(theme.name))
        // Sends the category with the theme, so a listener on THEME_SELECTED knows which filter
        // the choice came from.
        ResultBus.getInstance().post(THEME_SELECTED, ThemeSelection(getThemeCategory(), theme).toParams())

        screen?.goBack()
    }

    private fun getThemeCategory(): ThemeFilter {
        val fragmentScreen = screen
        return if (fragmentScreen is ThemeSettingsHost) {
            ThemeCatalog.filterFor(fragmentScreen.getFilterSource())
        } else {
            // Without a host screen to supply a filter source, every theme is offered.
            ThemeFilter.ALL
        }
    }

    private fun confirmThemeChange(theme: AppTheme, current: AppTheme) {
        if (theme == current) {
            return
        }

        // Free themes are passed as not locked. On dismissal the list is rebuilt with the chosen
        // theme checked, not the saved one.
        featureGuard.requestAccess(requireActivity(), AddOnPrompt.THEMES, locked = !theme.isFree, onUnlocked = {
            commitTheme(theme)
        }, onLocked = {
            screen?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.THEMES))
        }, onDismissed = {
            populateThemes(theme)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here because onViewCreated, which runs later, needs featureGuard in
        // populateThemes.
        featureGuard = FeatureGuard.create(requireContext())

        FreeTrialManager(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.themes_selector_screen_layout, container, false)
    }

    override fun isPopEnabled(): Boolean {
        return true
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.themes_screen_title)
    }

    override fun getScreenName(): String {
        return "theme selector"
    }

    companion object {

        /**
         * Used both as the preview intent's extra key and as the bus topic this screen listens on.
         */
        private const val THEME_ID = "theme_id"
        private const val THEME_SELECTED = "theme_selected"
    }
}
