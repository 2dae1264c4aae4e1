/*
 * Hosts the app's router and decides which screen history the app opens with. onCreate tries saved
 * instance state first, then intent extras: a recreate bundle, a list of bundled screens, then a
 * deep link. With none of these it falls back to onboarding for new users or the timeline root,
 * picks the bottom-navigation tab and starts that root. About 120 ms later it kicks off background
 * work such as calendar sync, task generation, worker scheduling and the FCM token fetch. onResume
 * and onPause start and stop the screen tracker and updates poll, and a forced-logout flag in the
 * session store drives a dialog.
 */
package com.obnelor.reflog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.router.HistoryBundle
import app.router.Router
import app.router.Screen
import app.ui.util.emptyAsNull
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.Analytics2
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.analytics.ScreenTracker
import com.obnelor.reflog.base.BaseActivity
import com.obnelor.reflog.deeplink.routes.routes
import com.obnelor.reflog.deeplink.core.DeeplinkHandler
import com.obnelor.reflog.base.subscriptions.SubscriptionBag
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.core.db.repository.DbMaintenance
import com.obnelor.reflog.core.fcm.AppFirebaseMessageService
import com.obnelor.reflog.core.networking.Connectivity
import com.obnelor.reflog.core.networking.sync.FullSyncWorker
import com.obnelor.reflog.core.networking.sync.PollingSyncWorker
import com.obnelor.reflog.core.networking.sync2.UpdatesPoll
import com.obnelor.reflog.settings.AppPreferences
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.logError
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.calendar.sync.CalendarSyncEnabledChecker
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRunner
import com.obnelor.reflog.features.settings.AppUpdateChecker
import com.obnelor.reflog.features.task.repeating.TaskGenerator
import com.obnelor.reflog.features.task.repeating.workmanager.TaskGeneratorWorker
import com.obnelor.reflog.features.timeline.TimelineScreen
import com.obnelor.reflog.features.user.UserConfigHelper
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.onboarding.OnboardingHelper
import com.obnelor.reflog.features.user.onboarding.SplashScreenKey
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.features.user.register.RefreshTokenUseCase
import com.obnelor.reflog.features.user.register.RegisterScreen
import com.obnelor.reflog.notifications.CreateTaskNotifier
import com.obnelor.reflog.widgets.dialog.DialogHelper
import com.obnelor.reflog.widgets.dialog.DialogStyle
import com.google.firebase.messaging.FirebaseMessaging
import com.xiayihui.tools.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {
    /**
     * Default content of the timeline root, used only when no history was loaded and the user is
     * not new.
     */
    private val timelinePath: Screen<*> = TimelineScreen()

    companion object Launcher {
        // FLAG_ACTIVITY_NEW_TASK lets callers outside an activity start this intent. A non-null
        // screen is wrapped in a one-entry HistoryBundle under "bundled_history", which
        // restoreHistory reads back. A null screen gives a plain intent, so startup follows the
        // normal fallback.
        fun intentFor(context: Context, screen: Screen<*>?): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            if (screen != null) {
                intent.putExtra("bundled_history", HistoryBundle().apply {
                    add(screen)
                }.toBundle())
            }

            return intent
        }

        // Starts a fresh MainActivity and finishes the current one. Router history goes into
        // "recreate_paths" only when saveHistory is true and the caller is a MainActivity.
        fun restart(activity: Activity, saveHistory: Boolean) {
            val intent = Intent(activity, MainActivity::class.java)
            if (saveHistory && activity is MainActivity) {
                intent.putExtra("recreate_paths", activity.router.saveHistory())
            }
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * The URI comes from the intent data for ACTION_VIEW, otherwise from a "deeplink" string
     * extra. It returns false when neither is present or the handler resolves no screen.
     */
    private fun handleDeepLink(router: Router): Boolean {
        val deeplink = when {
            intent?.action == Intent.ACTION_VIEW -> intent?.data
            intent?.hasExtra("deeplink") == true -> intent?.getStringExtra("deeplink")?.let { Uri.parse(it) }
            else -> null
        } ?: return false

        val screen = DeeplinkHandler.resolve(this, deeplink) ?: return false

        // A non-empty root key makes that root the initial one; otherwise the screen is pushed
        // onto the timeline root. Either branch counts as handled.
        return router.rootKeyFor(screen)?.emptyAsNull()?.let {
            router.setInitialRoot(it)
            true
        } ?: run {
            router.addScreen("timeline", screen, false)
            true
        }
    }

    private fun restoreHistory(router: Router): Boolean {
        // Returns true if any source put history into the router.
        var handled = intent?.takeIf { it.hasExtra("recreate_paths") }
                ?.getBundleExtra("recreate_paths")
                ?.let { bundle ->
                    router.restoreRootState(bundle)
                    true
                } ?: false

        // This runs even when "recreate_paths" was already restored; each entry's key is looked up
        // in routes to rebuild its screen.
        intent?.takeIf { it.hasExtra("bundled_history") }
                ?.getParcelableExtra<Bundle>("bundled_history")
                ?.let {
                    for (args in HistoryBundle(it).screenArgs()) {
                        val route = routes[args.key()]
                        if (route == null) {
                            logError {
                                "BundlePath -> Path creator is not registered for ${args.key()}"
                            }
                            // Stops at the first unregistered key and keeps the screens added
                            // before it. For keys [A, B, C] with B missing: A is added and handled
                            // becomes true, B logs the error, and C is never tried.
                            break
                        }

                        val path = route(args.args())
                        logDebug { "build router path: $path" }
                        router.addScreen("timeline", path)
                        handled = true
                    }
                }

        logDebug { "intent action: ${intent?.action} -- ${intent?.data}" }

        // A deep link is consulted only when neither extra produced history.
        if (!handled) {
            handled = handleDeepLink(router)
        }

        return handled
    }

    private fun generateRepeatingTaskInstances() {
        // GlobalScope is not tied to this activity's lifecycle, so generation runs after 3000 ms
        // even if the activity is gone.
        GlobalScope.launch {
            delay(3000)
            TaskGenerator().generateIfStale()
        }
    }

    private fun fetchFcmToken() {
        val fcm = FirebaseMessaging.getInstance()
        // On failure or an empty token, it logs, tracks get_fcm_token_error and stops. Otherwise
        // the token is stored and sent only when it differs from the stored one, so a relaunch
        // with the same token sends nothing.
        fcm.token.addOnCompleteListener { task ->
            if (!task.isSuccessful || task.result.emptyAsNull() == null) {
                task.exception?.let {
                    logException(it)
                }
                logInfo { "Unable to get FCM token" }
                Analytics.track(AnalyticsEvent("get_fcm_token_error"))
                return@addOnCompleteListener
            }

            val settings = AppPreferences.getInstance()

            if (settings.getFcmToken() != task.result) {
                settings.setFcmToken(task.result)
                AppFirebaseMessageService.sendToken(task.result)
            }

            logDebug { "FCM token found: ${task.result}" }
        }
    }

    /**
     * Assigned in onCreate before syncCalendars reads it from its delayed coroutine.
     */
    private lateinit var featureAvailability: CalendarSyncEnabledChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        window.setBackgroundDrawable(null)

        SubscriptionBag()

        featureAvailability = CalendarSyncEnabledChecker(this)

        val defaultRouter = createRouter(R.id.fragment_container)

        val onboardingHelper = OnboardingHelper(UserJourneyTracker.instance)

        // Because of ||, restoreHistory runs only when restoreRouter returns false, so intent
        // extras are ignored after a state restore.
        var isHistoryLoaded = restoreRouter(savedInstanceState) || restoreHistory(defaultRouter)

        if (!isHistoryLoaded) {
            // New users get the splash screen and onboarding. Marking history as loaded makes the
            // root resolve to "timeline" rather than the last selected tab.
            if (onboardingHelper.isNewUser()) {
                defaultRouter.addScreen("timeline", SplashScreenKey(), true)
                onboardingHelper.startOnboarding()

                isHistoryLoaded = true
            } else {
                defaultRouter.addToRoot("timeline", timelinePath)
            }
        }

        val appPreferences = AppPreferences.getInstance()
        // emptyAsNull turns the "" default into null, so a missing preference falls through to
        // "timeline" below.
        val lastSelectedTab = appPreferences.getString("last_selected_root", "").emptyAsNull()

        // A freshly loaded history always opens on the timeline root.
        val root = defaultRouter.getCurrentRoot().emptyAsNull()
                ?: if (isHistoryLoaded) "timeline" else lastSelectedTab ?: "timeline"

        setupBottomNavigation().select(root)

        defaultRouter.setPendingPath("timeline")
        defaultRouter.startRoot(root)

        // The isFinishing check skips all of this startup work if the activity is being finished
        // during the delay.
        withDelay(120) {
            if (isFinishing) {
                return@withDelay
            }

            FreeTrialManager.getLazyInstance().logTrialStatus()

            syncCalendars()
            generateRepeatingTaskInstances()
            DbMaintenance.clean()

            UserConfigHelper.fetchConfig()
            RefreshTokenUseCase.refreshIfNeeded()
            TaskGeneratorWorker.enqueue(this)
            PollingSyncWorker.enqueue(this)
            FullSyncWorker.enqueue(this)

            fetchFcmToken()

            ExperimentManager.getInstance().fetchRemoteConfigs()
        }

        ReflogApp.getInstance().getAppComponents()

        // The boot receiver makes the same call, so the notification is shown both after boot and
        // on each activity creation.
        CreateTaskNotifier.showIfEnabled(this)

        logDebug { "is connected: ${Connectivity.isConnected()}" }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Paired with onResume, so the updates poll runs only between resume and pause.
     */
    override fun onPause() {
        super.onPause()
        ScreenTracker.instance().pause()
        UpdatesPoll.instance.stop()
    }

    override fun onResume() {
        super.onResume()
        ScreenTracker.instance().resume(this)

        // Covers a forced logout that happened while this activity was not in the foreground.
        if (UserSessionStore.getInstance().getFlag("should_show_forced_logged_out_message", false)) {
            showForcedLogoutMessage()
        }

        // Logs 1 when signed in and 0 otherwise.
        Analytics2.log("signed_in", if (UserSessionStore.getInstance().isSignedIn()) { 1 } else { 0 })

        UpdatesPoll.instance.start()

        AppUpdateChecker.checkForUpdate(this)
    }

    private fun showForcedLogoutMessage() {
        // No dialog is shown on an activity that is being torn down; the flag is left set in that
        // case.
        if (this.isDestroyed || this.isFinishing) {
            return
        }

        // Clearing the flag before showing the dialog keeps onResume and onLoginStateChanged from
        // showing it a second time.
        UserSessionStore.getInstance().setFlag("should_show_forced_logged_out_message", false)

        // One dialog action opens the register screen; the other restarts this activity without
        // saved history.
        DialogHelper.show(this, DialogStyle.forcedLogout, {
            router.navigateTo(RegisterScreen.createDefaultScreen(), true)
        }, {
            restart(this, false)
        })
    }

    private fun syncCalendars() {
        GlobalScope.launch {
            // After 1500 ms, calendar_import is logged as 1 and sync runs only when the checker
            // reports calendar sync enabled with permission; otherwise it logs 0.
            delay(1500)
            if (featureAvailability.checkCalendarEnabledAndPermission()) {
                Analytics2.log("calendar_import", 1)
                CalendarSyncRunner().sync()
            } else {
                Analytics2.log("calendar_import", 0)
            }
        }
    }

    override fun onLoginStateChanged(isLoggedIn: Boolean) {
        super.onLoginStateChanged(isLoggedIn)
        // The dialog is shown here only on a logout while the forced-logout flag is set.
        if (isLoggedIn || !UserSessionStore.getInstance().getFlag("should_show_forced_logged_out_message", false)) {
            return
        }

        showForcedLogoutMessage()
    }
}
