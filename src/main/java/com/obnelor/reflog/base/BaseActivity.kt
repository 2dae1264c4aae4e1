/*
 * Base activity that joins a Router to a bottom navigation bar, applies the theme before the
 * window is built, and ties event subscriptions to the resumed period. Subclasses must call
 * createRouter, and usually setupBottomNavigation, before the first onResume, because onResume,
 * onSaveInstanceState and onBackPressed all read the lateinit router. Root changes flow both ways:
 * the router's root callback selects the bar item, and a tap on the bar asks the router to switch
 * root. Each onResume adds ResultBus subscriptions and connects PurchaseSync, and the next onPause
 * clears and disconnects them.
 */
package com.obnelor.reflog.base

import android.os.Bundle
import app.router.Router
import app.router.Screen
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.events.EventQueue
import com.obnelor.reflog.base.events.SubscriptionBag
import com.obnelor.reflog.orders.PurchaseSync
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.settings.themes.defaultTheme
import com.obnelor.reflog.features.settings.themes.resolveTheme
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.widgets.bottomnavigation.BottomNavigationBar
import com.obnelor.reflog.widgets.bottomnavigation.BottomNavigationItem
import com.xiayihui.tools.R

abstract class BaseActivity: com.obnelor.reflog.BaseActivity() {

    private lateinit var userActivityPublisher: EventQueue<Boolean>
    private lateinit var subscriptions: SubscriptionBag
    lateinit var router: Router
        private set

    private var bottomNavigationBar: BottomNavigationBar? = null

    private lateinit var featureGuard: FeatureGuard

    override fun onBackPressed() {
        // The router handles back first, and the default back behaviour runs only when it returns
        // true.
        if (router.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Of the four callbacks, the first two are empty, the third keeps the bar and the stored
     * "last_selected_root" in step with the router, and the fourth forwards to onRouteExitEvent.
     */
    protected fun createRouter(containerId: Int): Router {
        router = Router(
                this@BaseActivity,
                RouteConfig.create(),
                containerId,
                { },
                { },
                { selectedRoot ->
                    bottomNavigationBar?.selectRoot(selectedRoot)
                    SharedPreferencesSettings.getInstance().putString("last_selected_root", selectedRoot)
                },
                {
                    onRouteExitEvent()
                })

        return router
    }

    /**
     * Returns true only when the bundle holds the "router" entry that onSaveInstanceState writes,
     * and false for a null bundle or a missing entry, so a caller can tell a fresh start from a
     * restore.
     */
    protected fun restoreRouter(savedInstanceState: Bundle?): Boolean {
        // restore router state
        savedInstanceState?.let { state ->
            val savedState = state.getBundle("router")
            if (savedState != null) {
                router.restoreState(savedState)
                return true
            }
        }

        return false
    }

    private fun refreshWidgets() {
        ReflogApp.instance.refreshAppWidgets()
    }

    open fun setupBottomNavigation(): BottomNavigationBar {
        val items = listOf(
            BottomNavigationItem("timeline", R.drawable.bottom_nav_timeline_ic, R.string.timeline_header),
            BottomNavigationItem("board", R.drawable.bottom_nav_board_ic, R.string.menu_board),
            BottomNavigationItem("unplanned_tasks", R.drawable.bottom_nav_unplanned_tasks_ic, R.string.timeline_card_unplanned),
            BottomNavigationItem("settings", R.drawable.bottom_nav_workplace_ic, R.string.user_page_screen_title)
        )

        // The tag strings in the items above are the root names passed to router.switchRoot.
        val bottomNavBar = findViewById<BottomNavigationBar>(R.id.bottom_nav_bar)
        bottomNavBar.setItems(items, 0)

        // The third argument to switchRoot is true when moving to an item left of the previous
        // one, for example from index 2 to 0. When switchRoot returns false, the tag is stored and
        // the bar's selection is set directly.
        bottomNavBar.setOnItemChangeListener { index, prevIndex, item, resetRoot ->
            if (!router.switchRoot(item.tag, resetRoot, index < prevIndex)) {
                SharedPreferencesSettings.getInstance().putString("last_selected_root", item.tag)
                bottomNavigationBar?.setSelectedIndex(index)
            }
        }

        // Stored so that the router's root callback in createRouter can call selectRoot on it.
        // Until then, that callback's safe call does nothing.
        bottomNavigationBar = bottomNavBar
        return bottomNavBar
    }

    /**
     * Returns the queue's unsubscribe function. The queue is cleared in every onPause.
     */
    fun subscribeUserActivity(subscription: (Boolean) -> Unit): () -> Unit {
        return userActivityPublisher.subscribe(subscription)
    }

    fun getTopScreen(): Screen<*>? {
        return router.getCurrentScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the window is built with it. A theme the
        // guard refuses, judged by its isFree flag, is replaced by the default, which is also
        // saved so later launches resolve the default.
        featureGuard = FeatureGuard.create(this)

        val settings = SharedPreferencesSettings.getInstance()
        val theme = resolveTheme(settings.getThemeConfig(), this)
        if (!featureGuard.isAllowed(AddOnPrompt.THEMES, theme.isFree)) {
            setTheme(defaultTheme().styleRes)
            settings.setSelectedTheme(defaultTheme())
        } else {
            setTheme(theme.styleRes)
        }

        super.onCreate(savedInstanceState)

        // Created after super.onCreate. onPause and onResume use both, so neither may run before
        // this.
        subscriptions = SubscriptionBag()
        userActivityPublisher = EventQueue()
        UserJourneyTracker.getInstance().recordAppOpened()
        DateFormatter.init(this)
    }

    override fun onPause() {
        super.onPause()
        // Clearing here balances the subscriptions added in onResume, so a later resume does not
        // register the same handlers twice.
        subscriptions.clear()
        userActivityPublisher.clear()
        timerTracker?.disconnect()
    }

    override fun onResume() {
        super.onResume()
        router.refreshNavBar()

        // The handler finishes the "update timeline" event before refreshing the app widgets.
        subscriptions.add(ResultBus.shared.subscribe("update timeline") {
            ResultBus.shared.finish("update timeline")
            refreshWidgets()
        })

        val resultBus = ResultBus.shared
        subscriptions.add(resultBus.subscribe("logged_out") {
            // Payloads that are not Boolean are ignored and left unfinished.
            val logged = it as? Boolean
            if (logged != null) {
                onLoginStateChanged(logged)
                resultBus.finish("logged_out")
            }
        })

        // Created on the first resume and reused afterwards. connect here is paired with
        // disconnect in onPause.
        if (timerTracker == null) {
            timerTracker = PurchaseSync(this)
        }
        timerTracker?.connect()
    }

    private var timerTracker: PurchaseSync? = null

    /**
     * Called with the Boolean carried by a "logged_out" event. It does nothing unless overridden.
     */
    open fun onLoginStateChanged(isLoggedIn: Boolean) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save router state
        outState.putBundle("router", router.saveState())
    }


    override fun onUserInteraction() {
        super.onUserInteraction()
        // Each touch or key interaction publishes true to the listeners added through
        // subscribeUserActivity.
        userActivityPublisher.publish(true)
    }
}
