/*
 * Shows the app's settings screen as one flat RecyclerView list that mixes section headers, small
 * tappable rows, an account or sync entry, a version line and a row of social links. onViewCreated
 * picks a layout manager for the orientation and builds a CompositeAdapter from delegates, each
 * pairing a layout with the item class it renders. onResume then calls loadItems, which rebuilds
 * the whole list from the current purchase state, signed-in user and router, and hands it to the
 * adapter. Tapping a row either pushes a screen on router, opens an external action, or, for
 * language, restarts the activity.
 */
package com.obnelor.reflog.features.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.dpToPx
import app.ui.util.isLandscape
import app.ui.util.literalText
import app.ui.util.resolveThemeColor
import app.ui.util.resourceText
import app.ui.util.setDrawableTintColor
import app.ui.util.textToString
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.adapter.AdapterDelegate
import com.obnelor.reflog.base.adapter.CompositeAdapter
import com.obnelor.reflog.base.adapter.DelegateAdapters
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.datetime.addSkippableDivider
import com.obnelor.reflog.datetime.getSystemLocale
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.openLink
import com.obnelor.reflog.datetime.openPlayStore
import com.obnelor.reflog.datetime.openPrivacyPolicy
import com.obnelor.reflog.datetime.openTranslationsPage
import com.obnelor.reflog.datetime.openUserGuide
import com.obnelor.reflog.datetime.reportBug
import com.obnelor.reflog.datetime.shareApp
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.settings.backup.platform.CloudBackupScreen
import com.obnelor.reflog.features.settings.data.ExportDataScreen
import com.obnelor.reflog.features.settings.date.DateTimeSettingsScreen
import com.obnelor.reflog.features.settings.language.LanguageSettings
import com.obnelor.reflog.features.settings.notifications.NotificationsSettingsScreen
import com.obnelor.reflog.features.settings.task.TaskSettingsKey
import com.obnelor.reflog.features.settings.themes.ThemeFactory
import com.obnelor.reflog.features.user.SyncStatus
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.account.AccountPageScreen
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.features.user.preferences.UserPreferences
import com.obnelor.reflog.features.user.register.RegisterScreen
import com.obnelor.reflog.widgets.setDrawablePadding
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R

class SettingsFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in onViewCreated. The span lookup and divider lambdas read it only when they run,
     * which is after this assignment, and loadItems needs it set before onResume.
     */
    private lateinit var adapter: CompositeAdapter
    /**
     * Set in onCreate from the shared tracker instance, so it is ready before
     * createSettingsSection runs from onResume.
     */
    private lateinit var journeyLogger: UserPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        journeyLogger = UserJourneyTracker.instance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerview)
        AppToolbar.setup(this)

        // In landscape the grid has two columns. Example: a section header at position 0 spans 2,
        // and small items at positions 1 and 2 each span 1, so they share one row.
        if (requireContext().isLandscape) {
            val manager = GridLayoutManager(requireContext(), 2).apply {
                // Small items share a row, every other item takes the full width.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // This lambda runs only during layout, so it can read adapter even though
                        // adapter is assigned further down in this method.
                        val item = adapter.getItem(position)
                        return if (item is SettingsItemSmall) {
                            1
                        } else {
                            2
                        }
                    }
                }
            }

            recyclerView.layoutManager = manager
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
        }

        // Between them these delegates cover every item class that loadItems places in the list:
        // SettingsSection, SettingsItemSmall, SettingsRegistry, SettingsHolder, SettingsSocial and
        // SyncStatus.
        val delegates = listOf<AdapterDelegate>(
                sectionAdapterDelegate(),
                smallItemAdapterDelegate(),
                createDelegate(),
                settingsRegistryDelegate(),
                versionAdapterDelegate(),
                socialAdapterDelegate(),
                syncStatusAdapterDelegate()
        )

        adapter = CompositeAdapter(delegates)

        recyclerView.adapter = adapter
        // The predicate gets an adapter position and returns true for every item that is not a
        // SettingsItemSmall.
        recyclerView.addSkippableDivider(1) {
            val item = adapter.getItem(it)
            item !is SettingsItemSmall
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt on every resume, so entitlement, the signed-in user and router state
        // are read again when the user comes back from a pushed screen.
        loadItems()
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.settings_screen_title)
    }

    override fun getScreenName(): String {
        return "settings"
    }

    /**
     * Builds the rows of the main settings section in display order, with the premium row always
     * first.
     */
    private fun createSettingsSection(): SettingsSection {
        val settingsModel = mutableListOf<SettingsItemSmall>()

        journeyLogger.getLaunchCount()

        // Without entitlement or orders, the row reads as an upgrade prompt and is highlighted,
        // which bindSmallItem tints with colorSecondary. Otherwise a plain premium row is shown.
        // Both rows lead to the same purchase screen.
        if (OrderManager.getInstance().hasNoEntitlementAndOrders()) {
            settingsModel.add(SettingsItemSmall(
                    icon = R.drawable.ic_star_black_24dp,
                    title = resourceText(R.string.upgrade_to_premium),
                    highlight = true
            ) {
                navigateToPurchase(true)
            })
        } else {
            settingsModel.add(SettingsItemSmall(
                    icon = R.drawable.ic_star_black_24dp,
                    title = resourceText(R.string.generic_premium)
            ) {
                navigateToPurchase(false)
            })
        }

        settingsModel.add(SettingsItemSmall(
                icon = R.drawable.ic_menu_palette_theme_24dp,
                title = resourceText(R.string.generic_themes_title)
        ) {
            openThemes()
        })

        settingsModel.add(SettingsItemSmall(
                icon = R.drawable.ic_translate_theme_24dp,
                title = resourceText(R.string.generic_select_language)
        ) {
            showLanguageSelector()
        })

        settingsModel.add(SettingsItemSmall(
                icon = R.drawable.calendar_blank_outline,
                title = resourceText(R.string.date_time_settings_screen_title)
        ) {
            openDateTime()
        })

        settingsModel.add(SettingsItemSmall(
                icon = R.drawable.ic_calendar_check_black_24dp,
                title = resourceText(R.string.task_settings_screen_title)
        ) {
            openTaskSettings()
        })

        settingsModel.add(SettingsItemSmall(
                icon = R.drawable.ic_notifications_active_black_24dp,
                title = resourceText(R.string.settings_item_customize_notifications_title)
        ) {
            openNotifications()
        })

        // The backup and data rows are added only when router is not a SettingsPath or its
        // isEnabled() returns false. Example: a plain router gives 8 rows, and an enabled
        // SettingsPath gives 6.
        val screen = router as? SettingsPath
        if (screen == null || !screen.isEnabled()) {
            settingsModel.add(SettingsItemSmall(
                    icon = R.drawable.ic_backup_black_24dp,
                    title = resourceText(R.string.settings_item_cloud_backup_title)
            ) {
                openBackup()
            })

            settingsModel.add(SettingsItemSmall(
                    icon = R.drawable.ic_menu_export_theme_24dp,
                    title = resourceText(R.string.settings_item_data_title)
            ) {
                openData()
            })
        }

        return SettingsSection(
                title = resourceText(R.string.settings_section_title),
                items = settingsModel
        )
    }

    /**
     * Builds the six About rows. Share, rate, feedback and help log an analytics event before
     * acting; privacy policy and translations do not.
     */
    private fun createAboutSection(): SettingsSection {
        val settingsModel = mutableListOf<SettingsItemSmall>()

        settingsModel.add(
                SettingsItemSmall(
                        icon = R.drawable.ic_thumb_up_outline_black_24dp,
                        title = resourceText(R.string.banner_share_app_title),
                        highlight = false
                ) {
                    Analytics.log(AnalyticsEvent.shareEvent())
                    requireContext().shareApp()
                }
        )

        settingsModel.add(
                SettingsItemSmall(
                        icon = R.drawable.ic_star_black_24dp,
                        title = resourceText(R.string.banner_rate_app_cta),
                        highlight = false
                ) {
                    Analytics.log(AnalyticsEvent.rateEvent())
                    requireContext().openPlayStore()
                }
        )

        settingsModel.add(
                SettingsItemSmall(
                        icon = R.drawable.ic_security_black_24dp,
                        title = resourceText(R.string.about_item_privacy_policy_title),
                        highlight = false
                ) {
                    requireContext().openPrivacyPolicy()
                }
        )

        settingsModel.add(
                SettingsItemSmall(
                        icon = R.drawable.ic_bug_report_black_24dp,
                        title = resourceText(R.string.about_item_feedback_title),
                        highlight = false
                ) {
                    Analytics.log(AnalyticsEvent.feedbackEvent())
                    requireContext().reportBug()
                }
        )

        settingsModel.add(
                SettingsItemSmall(
                        icon = R.drawable.ic_help_black_24dp,
                        title = resourceText(R.string.about_item_help_title),
                        highlight = false
                ) {
                    Analytics.log(AnalyticsEvent.helpEvent())
                    requireContext().openUserGuide()
                }
        )

        settingsModel.add(
                SettingsItemSmall(
                        icon = R.drawable.ic_earth_black_24dp,
                        title = resourceText(R.string.community_translation_title),
                        highlight = false
                ) {
                    requireContext().openTranslationsPage()
                }
        )

        return SettingsSection(
                title = literalText(requireContext().getString(R.string.about_section_title, requireContext().getString(R.string.app_name))),
                items = settingsModel
        )
    }

    /**
     * Like the other navigation helpers below, this does nothing when router is null, because of
     * the safe call.
     */
    private fun navigateToPurchase(bannerShown: Boolean) {
        router?.pushTo(PurchaseRouter.createScreen())
    }

    private fun openBackup() {
        router?.pushTo(CloudBackupScreen())
    }

    private fun openData() {
        router?.pushTo(ExportDataScreen())
    }

    private fun openThemes() {
        router?.pushTo(ThemeFactory.INSTANCE.getProvider())
    }

    private fun openNotifications() {
        router?.pushTo(NotificationsSettingsScreen())
    }

    private fun openDateTime() {
        router?.pushTo(DateTimeSettingsScreen())
    }

    private fun openTaskSettings() {
        router?.pushTo(TaskSettingsKey())
    }

    /**
     * Builds the flat list the adapter shows. Each section header is added as its own item,
     * followed by that section's rows, because the adapter has no nesting.
     */
    private fun loadItems() {
        val items = mutableListOf<Any>()
        val user = UserSessionStore.getInstance().getUser()

        // A null user or a null email both yield the SyncStatus object, which renders a sign-up
        // prompt. A user with an email gets an account row instead.
        val syncStatus = if (user?.email == null) {
            SyncStatus
        } else {
            SettingsItemSmall(
                    icon = R.drawable.ic_account_circle_black_24dp,
                    title = resourceText(R.string.account_page_screen_title),
                    highlight = false
            ) {
                router?.pushTo(AccountPageScreen())
            }
        }

        // Example, signed out: SyncStatus, settings header, settings rows. Signed in: settings
        // header, account row, settings rows, so the account row is the first entry under the
        // header.
        val showSyncAtTop = syncStatus is SyncStatus

        if (showSyncAtTop) {
            items.add(syncStatus)
        }

        val settingsSection = createSettingsSection()
        items.add(settingsSection)

        if (!showSyncAtTop) {
            items.add(syncStatus)
        }

        items.addAll(settingsSection.items)

        val about = createAboutSection()
        // After the settings rows the list continues with the registry item, the About header, the
        // registry item again, the version item, the social item, and then the About rows.
        items.addAll(listOf(SettingsRegistry.INSTANCE, about))
        items.addAll(listOf(SettingsRegistry.INSTANCE, SettingsHolder.INSTANCE, SettingsSocial))
        items.addAll(about.items)

        // The whole list is replaced on each call.
        adapter.setItems(items)
    }

    /**
     * The header layout's root view must be a TextView, or the cast throws.
     */
    private fun bindSectionHeader(view: View, list: List<Any>, position: Int) {
        val textView = (view as TextView)
        val item = list[position] as SettingsSection
        textView.text = item.title.textToString(textView.context)
    }

    private fun sectionAdapterDelegate(): AdapterDelegate {
        return DelegateAdapters.create(R.layout.settings_section_header_layout, SettingsSection::class, ::bindSectionHeader)
    }

    /**
     * Binds one row. The icon is the start compound drawable with 20dp padding converted to
     * pixels, and it is tinted by highlight.
     */
    private fun bindSmallItem(view: View, item: SettingsItemSmall) {
        val textView = (view as TextView)
        textView.text = item.title.textToString(textView.context)
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
        textView.setDrawablePadding(textView.context.dpToPx(20))

        val colorAttr = if (item.highlight) {
            R.attr.colorSecondary
        } else {
            R.attr.primaryTextColor
        }
        textView.setDrawableTintColor(view.resolveThemeColor(colorAttr))
        // The listener is set again on every bind, so a recycled view always calls the onClick of
        // the item currently bound to it.
        textView.setOnClickListener { item.onClick(textView) }
    }

    private fun smallItemAdapterDelegate(): AdapterDelegate {
        return DelegateAdapters.create(R.layout.settings_small_item_layout, SettingsItemSmall::class, { view, list, adapterPosition ->
            val item = list[adapterPosition] as SettingsItemSmall
            bindSmallItem(view, item)
        })
    }

    private fun settingsRegistryDelegate(): AdapterDelegate {
        // The bottom layout is static, so its binder does nothing.
        return DelegateAdapters.create(R.layout.settings_section_bottom_layout, SettingsRegistry::class, { _, _, _ -> })
    }

    /**
     * Makes the view with the given id open the link through openLink when tapped.
     */
    private fun bindLink(view: View, id: Int, link: String) {
        view.findViewById<View>(id).setOnClickListener {
            requireContext().openLink(link)
        }
    }

    /**
     * Every id used here must exist in settings_social_layout. findViewById would otherwise return
     * null and the call would throw.
     */
    private fun bindSocial(view: View, social: SettingsSocial) {
        bindLink(view, R.id.website, "https://app.example")
        bindLink(view, R.id.blog, "https://app.example/blog")
        bindLink(view, R.id.facebook, "https://facebook.com/sample.app")
        bindLink(view, R.id.twitter, "https://twitter.com/SampleApp")
        bindLink(view, R.id.instagram, "https://instagram.com/sample.app")
        bindLink(view, R.id.reddit, "https://reddit.com/r/sampleapp")
    }

    private fun socialAdapterDelegate(): AdapterDelegate {
        return DelegateAdapters.create(R.layout.settings_social_layout, SettingsSocial::class, { view, items, position ->
            val item = items[position] as SettingsSocial
            bindSocial(view, item)
        })
    }

    /**
     * The sync button pushes the default register screen; nothing from status is read.
     */
    private fun bindSyncStatus(view: View, status: SyncStatus) {
        view.findViewById<Button>(R.id.sync_cta).setOnClickListener {
            router?.pushTo(RegisterScreen.createDefaultScreen())
        }
    }

    private fun syncStatusAdapterDelegate(): AdapterDelegate {
        return DelegateAdapters.create(R.layout.user_page_sync_item_layout, SyncStatus::class, { view, items, position ->
            val item = items[position] as SyncStatus
            bindSyncStatus(view, item)
        })
    }

    private fun versionAdapterDelegate(): AdapterDelegate {
        return DelegateAdapters.create(R.layout.settings_screen_app_name_layout, SettingsHolder::class, { view, list, position ->
            val textView = view as TextView
            // Fills the version string with the app name and the versionName that PackageManager
            // reports for this app's own package.
            textView.text = requireContext().getString(R.string.settings_app_version, requireContext().getString(R.string.app_name), requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName)
        })
    }

    /**
     * The picker callback receives a locale, or null. Example: null falls back to the system
     * locale.
     */
    private fun showLanguageSelector() {
        LanguageSettings.showLanguagePicker(requireContext(), {

            if (it == null) {
                logDebug { "null locale. default to system locale." }
            }

            val locale = it ?: requireContext().getSystemLocale()

            // After the 300 ms delay, ResultBus is reset first. The app locale is then changed
            // before the activity restarts, so the restarted activity is created with the new
            // locale.
            withDelay(300) {
                logDebug { "Dispatch updates for locale $locale" }

                ResultBus.reset()

                ReflogApp.getInstance().changeLocale(locale)
                MainActivity.restart(requireActivity(), true)
            }
        })
    }
}
