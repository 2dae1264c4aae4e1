package com.obnelor.reflog.features.user

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.router.Screen
import app.ui.util.ColorUtils
import app.ui.util.DimensionUtils
import app.ui.util.isLandscape
import app.ui.util.resourceText
import app.ui.util.setDrawableTintColor
import app.ui.util.textToString
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.adapter.CompositeAdapter
import com.obnelor.reflog.base.adapter.DelegateAdapters
import com.obnelor.reflog.datetime.addDivider
import com.obnelor.reflog.datetime.addSkippableDivider
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.features.bookmarks.list.BookmarkListRoute
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRequest
import com.obnelor.reflog.features.note.unplanned.UnplannedNotesScreen
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.reminders.list.ReminderListScreen
import com.obnelor.reflog.features.settings.SettingsItemSmall
import com.obnelor.reflog.features.settings.SettingsScreen
import com.obnelor.reflog.features.stats.details.StatsDetailsPageKey
import com.obnelor.reflog.features.tags.select.TagListScreen
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListScreen
import com.obnelor.reflog.features.user.register.RegisterScreen
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.stats.chart.WeekChartDelegate
import com.obnelor.reflog.stats.chart.WeekData
import com.obnelor.reflog.widgets.ViewUtils
import com.obnelor.reflog.widgets.toolbar.ScreenTracker
import com.xiayihui.tools.R
import kotlinx.coroutines.launch

class UserPageFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CompositeAdapter
    private lateinit var viewModel: UserPageViewModel

    private fun bindSettingsItemView(view: View, item: SettingsItemSmall) {
        (view as TextView).apply {
            text = item.title.textToString(context)
            setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0 , 0, 0)
            ViewUtils.setDrawablePadding(view, DimensionUtils.dpToPx(context, 20))
            setDrawableTintColor(view, ColorUtils.resolveColor(view, if (item.highlight) R.attr.colorSecondary else R.attr.primaryTextColor))
            setOnClickListener {
                // The click handler receives the bound TextView itself.
                item.onClick.invoke(this)
            }
        }
    }

    private fun bindSyncItemView(view: View, status: SyncStatus) {
        view.findViewById<Button>(R.id.sync_cta).setOnClickListener {
            screen?.pushTo(RegisterScreen.createDefaultScreen())
        }
    }

    private fun navigateToPremium() {
        screen?.pushTo(PurchaseRouter.createScreen())
    }

    private fun navigateToBookmarks() {
        screen?.pushTo(BookmarkListRoute())
    }

    private fun navigateToCalendar() {
        screen?.pushTo(CalendarSyncRequest())
    }

    private fun navigateToReminders() {
        screen?.pushTo(ReminderListScreen())
    }

    private fun navigateToRepeatingTasks() {
        screen?.pushTo(RepeatingTaskListScreen())
    }

    private fun navigateToTags() {
        screen?.pushTo(TagListScreen())
    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt on every resume, so a sign-in or purchase made on another screen
        // shows up on return; createItems suspends, so it runs inside launch.
        launch {
            adapter.setItems(createItems())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenTracker.track(this)

        recyclerView = view.findViewById(R.id.item_recyclerview)

        // One delegate per item type that createItems produces; the casts assume each delegate is
        // only bound to positions holding its own type.
        val delegates = listOf(
                DelegateAdapters.create<SettingsItemSmall>(R.layout.settings_small_item_layout)
                { view, list, position -> bindSettingsItemView(view, list[position] as SettingsItemSmall) },
                DelegateAdapters.create<SyncStatus>(R.layout.user_page_sync_item_layout)
                { view, list, position -> bindSyncItemView(view, list[position] as SyncStatus) },
                WeekChartDelegate.create(::updateDateRange)
        )

        // The view model and adapter must be assigned here, because onResume runs after
        // onViewCreated and its createItems call reads both through loadSyncStatus and setItems.
        viewModel = ViewModelProvider(this, UserPageViewModelFactory())[UserPageViewModel::class.java]
        adapter = CompositeAdapter(delegates)

        if (requireContext().isLandscape()) {
            val manager = GridLayoutManager(requireContext(), 2)
            // the sync status item spans both columns
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // getItem is read at layout time, so the span follows whatever list setItems
                    // last supplied.
                    return if (adapter.getItem(position) is SyncStatus) 2 else 1
                }
            }

            recyclerView.layoutManager = manager

            addDivider(recyclerView, DividerItemDecoration.HORIZONTAL)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // No divider is drawn for sync status rows, so only the settings entries and the chart
            // are separated.
            addSkippableDivider(recyclerView, DividerItemDecoration.VERTICAL) {
                adapter.getItem(it) is SyncStatus
            }
        }

        recyclerView.adapter = adapter
    }

    /**
     * Order is fixed: the sign-in prompt if any, the week chart, the premium entry if any, then
     * eight fixed entries. A signed-in user with no entitlement and no orders gets 1 + 1 + 8 = 10
     * items.
     */
    suspend fun createItems() = mutableListOf<Any>().apply {
        // when yet to sign in
        if (UserSessionStore.getInstance().getUser()?.email == null) {
            add(SyncStatus.NotSignedIn)
        }

        // The week chart item is always added, whatever the sign-in or purchase state.
        add(loadSyncStatus())

        if (OrderManager.instance.hasNoEntitlementAndOrders()) {
            // The trailing true sets highlight, which tints this entry with colorSecondary instead
            // of primaryTextColor.
            add(SettingsItemSmall(
                    R.drawable.ic_star_black_24dp,
                    resourceText(R.string.upgrade_to_premium),
                    true
            ) {
                navigateToPremium()
            })
        }

        addAll(listOf(
                SettingsItemSmall(
                        R.drawable.ic_menu_repeat_theme_24dp,
                        resourceText(R.string.repeating_tasks)
                ) {
                    navigateToRepeatingTasks()
                },
                SettingsItemSmall(
                        R.drawable.ic_menu_alarm_theme_24dp,
                        resourceText(R.string.generic_reminders_title)
                ) {
                    navigateToReminders()
                },
                SettingsItemSmall(
                        R.drawable.ic_note_outline_black_24dp,
                        resourceText(R.string.unplanned_notes_screen_name)
                ) {
                    screen?.pushTo(UnplannedNotesScreen())
                },
                SettingsItemSmall(
                        R.drawable.ic_menu_tag_theme_24dp,
                        resourceText(R.string.settings_item_tag_title)
                ) {
                    navigateToTags()
                },
                SettingsItemSmall(
                        R.drawable.ic_menu_bookmark_border_theme_24dp,
                        resourceText(R.string.settings_item_bookmarks_title)
                ) {
                    navigateToBookmarks()
                },
                SettingsItemSmall(
                        R.drawable.calendar_blank_outline,
                        resourceText(R.string.settings_item_calendar_title)
                ) {
                    navigateToCalendar()
                },
                SettingsItemSmall(
                        R.drawable.ic_chart_bar_black_24dp,
                        resourceText(R.string.generic_statistics)
                ) {
                    screen?.pushTo(StatsDetailsPageKey())
                },
                SettingsItemSmall(
                        R.drawable.ic_settings_black_24dp,
                        resourceText(R.string.timeline_option_settings_title)
                ) {
                    screen?.pushTo(SettingsScreen(false))
                }
        ))
    }

    suspend fun loadSyncStatus(): WeekData {
        // Loads whichever week the view model currently holds, using the context's week start.
        return viewModel.loadWeekData(getWeekStart(requireContext()))
    }

    suspend fun updateDateRange(isForward: Boolean): WeekData {
        // Shift before loading so the returned data is for the new week rather than the old one;
        // both calls pass the same week start read from the context.
        viewModel.shiftWeek(isForward, getWeekStart(requireContext()))
        return viewModel.loadWeekData(getWeekStart(requireContext()))
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.user_page_screen_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_page_screen_layout, container, false)
    }

    override fun getScreenName(): String {
        return "user page"
    }
}
