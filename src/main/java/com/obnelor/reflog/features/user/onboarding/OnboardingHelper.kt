/*
 * Drives first-run and milestone onboarding. It seeds sample notes, records which interactive
 * onboarding variant the user gets, and shows cards or a review prompt as the user's
 * completed-task count grows. startOnboarding stores the variant in the preferences store, and
 * every later isInteractiveOnboarding check reads it, so interactive cards can only appear after
 * that call. onOnboardingThresholdAchieved is the main entry point: it reads the completed-task
 * count from the note repository, logs a level, then hands off to one milestone card or to the
 * review prompt. Each card checks its own boolean key in the same preferences store before
 * showing.
 */
package com.obnelor.reflog.features.user.onboarding

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics2
import com.obnelor.reflog.base.BaseActivity
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.toLocalDate
import com.obnelor.reflog.features.board.BoardOnboardingFlow
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteSource
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.timeline.TimelineOnboardingFlow
import com.obnelor.reflog.features.timeline.configuration.ConfigurationNavKey
import com.obnelor.reflog.features.user.preferences.UserPreferences
import com.obnelor.reflog.features.user.review.ReviewPrompter
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.widgets.onboarding.OnboardingCardData
import com.obnelor.reflog.widgets.onboarding.OnboardingDialogs
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnboardingHelper(private val journeyLogger: UserPreferences) {

    /**
     * Created on the first call to getDatabase, so constructing the helper does not create the
     * repository.
     */
    private val databaseLazy = lazy { DbNoteRepository.create() }

    private fun createOnboardingItems() {
        // Runs fire-and-forget in GlobalScope, so the caller returns before the notes are written
        // and nothing here cancels the inserts.
        GlobalScope.launch {
            // Each note is stamped 10 seconds after the previous one, starting from now: the
            // welcome note lands at now+10s and the task note at now+20s, keeping their order when
            // sorted by time.
            var time = ZonedDateTime.now()

            val notes = listOf(
                OnboardNote(R.string.onboard_welcome_app, R.string.onboard_welcome_note_desc),
                OnboardNote(R.string.create_task_screen_title, R.string.onboard_create_task_desc, NoteType.TASK)
            )

            for (note in notes) {
                // The short suspend only spaces out the writes; the 10-second step below is what
                // orders the notes.
                delay(20)
                time = time.plusSeconds(10)

                addOnboardingNote(note.title, note.description, note.type, time)
            }

        }
    }

    /**
     * Builds a default note of the given type at the given time, swaps in localized title and
     * description, and tags it as onboarding-generated before storing it with an empty set.
     */
    private suspend fun addOnboardingNote(titleRes: Int, descriptionRes: Int, type: NoteType?, time: ZonedDateTime) {
        val note = NoteFactory.create(time, type)
                .copy(title = resolveString(titleRes), description = resolveString(descriptionRes), generatedBy = NoteSource.ONBOARDING)

        getDatabase().createNote(note, emptySet())
    }

    /**
     * Resolves against the application instance, so no fragment or activity context is needed.
     */
    private fun resolveString(resId: Int): String {
        return ReflogApp.getInstance().getString(resId)
    }

    /**
     * True only when startOnboarding stored "v1", which happens when the user is enrolled in the
     * onboarding_flow experiment; a missing value or "v0" gives false.
     */
    fun isInteractiveOnboarding(): Boolean {
        val value = journeyLogger.getString("interactive_onboarding")

        return value == "v1"
    }

    /**
     * A user counts as new when the tutorial has not been shown and the default board id, read as
     * epoch seconds, is under 30 seconds before now. With no board id stored, since is 0 and the
     * result is true. For example, now 1000 and board id 980 give 20, which is true, while 950
     * gives 50, which is false.
     */
    fun isNewUser(): Boolean {
        val now = ZonedDateTime.now().toEpochSecond()

        if (journeyLogger.isTutorialShown()) {
            return false
        }

        val boardId = journeyLogger.getDefaultBoardId()
        val since = (now - (boardId ?: now))

        return (since < 30)
    }

    /**
     * Runs only for interactive onboarding and only while its preference flag is unset; whether
     * anything actually appears is left to the flow's checkAndShow.
     */
    fun showTimelineInfoOnboarding(fragment: BaseFragment, dispatch: (Action) -> Unit) {
        if (!isInteractiveOnboarding()) {
            return
        }

        val shown = journeyLogger.getBoolean("timeline_info_onboarding")
        if (shown) {
            return
        }

        val eventFlow = TimelineOnboardingFlow(fragment, dispatch)
        eventFlow.checkAndShow()
    }

    /**
     * Returns true only when a milestone card was requested, so the caller can skip other UI. The
     * level is logged before the canShowUi check, so analytics record it even when no card can
     * appear.
     */
    suspend fun onOnboardingThresholdAchieved(fragment: BaseFragment): Boolean {
        var completedCount = getDatabase().countAllCompletedTasks()
        // bucket the completed-task count into a level for analytics
        val targetNumber = when {
            // For example, 0 to 9 completed tasks give level 1, 10 to 19 give level 2, and 1000 or
            // more give level 8.
            completedCount < 10 -> 1
            completedCount < 20 -> 2
            completedCount < 50 -> 3
            completedCount < 100 -> 4
            completedCount < 250 -> 5
            completedCount < 500 -> 6
            completedCount < 1000 -> 7
            else -> 8
        }
        Analytics2.logEvent("completed_tasks_level", "level_${targetNumber}")
        Analytics2.logEvent("level_int", targetNumber)

        // Returns before any dialog when the fragment cannot show UI; the level events above are
        // already sent.
        if (!fragment.canShowUi()) {
            return false
        }

        val isInTimeline = fragment.getScreenName() == "timeline"

        // Branch order matters. Exactly one completed task goes to the first-task card on any
        // screen. Counts 2 to 4 show the not-hidden card only on the timeline screen. Both results
        // are returned directly, so these counts never reach the review prompt.
        if (completedCount == 1) {
            return showFirstCompletedTaskOnboarding(fragment)
        } else if (isInTimeline && completedCount in 2..4) {
            return showTaskNotHiddenOnboarding(fragment)
        } else if (completedCount in 10..15) {
            // In the 10, 20, 50 and 100 ranges, a card whose key is already set returns false and
            // falls through to the review check. For example, 15 tasks with the ten-task card
            // already seen reach the 15..20 prompt window.
            if (showTenTasksOnboarding(fragment)) {
                return true
            }
        } else if (completedCount in 20..25) {
            if (showTwentyTasksOnboarding(fragment)) {
                return true
            }
        } else if (completedCount in 50..60) {
            if (showFiftyTasksOnboarding(fragment)) {
                return true
            }
        } else if (completedCount in 100..120) {
            if (showHundredTasksOnboarding(fragment)) {
                return true
            }
        }

        // The review windows sit next to the milestone ranges and share their edge values (10, 15,
        // 20, 25, 60, 120). The prompt is therefore tried whenever no milestone card was shown;
        // for example, 70 tasks fall in 60..75.
        val when_to_prompt = (completedCount in 8..10 ||
                completedCount in 15..20 ||
                completedCount in 25..30 ||
                completedCount in 60..75 ||
                completedCount in 120..150 ||
                completedCount in 275..300
                )

        // The prompt does not affect the result; false is returned whether or not it shows.
        if (when_to_prompt) {
            showReviewPrompt(fragment)
        }

        return false
    }

    private suspend fun showTaskNotHiddenOnboarding(fragment: BaseFragment): Boolean {
        if (!isInteractiveOnboarding()) {
            return false
        }

        // The card is about completed tasks staying visible, so it is skipped when the timeline
        // config hides them.
        val timelineConfig = SharedPreferencesSettings.getInstance().getTimelineConfig()
        if (!timelineConfig.showCompletedTasks) {
            return false
        }

        val key = "completed_task_not_hidden_onboarding"
        val shown = journeyLogger.getBoolean(key)
        if (shown) {
            return false
        }

        val data = OnboardingCardData(
                title = resourceText(R.string.onboard_another_task_completed),
                description = resourceText(R.string.onboard_task_not_hidden_message),
                imageRes = R.drawable.ic_undraw_check_boxes_m3d0_simplified,
                button = resourceText(R.string.create_task_screen_title),
                secondaryButton = resourceText(R.string.timeline_option_settings_title)
        )

        // The callback gets true for the primary button, which opens a new task, and false for the
        // secondary one, which opens the timeline configuration screen.
        OnboardingDialogs.show(fragment.requireContext(), data) {
            if (it) {
                fragment.getScreen()?.pushTo(NoteRoute(extras = NoteExtras(type = NoteType.TASK)))
            } else {
                fragment.getScreen()?.pushTo(ConfigurationNavKey())
            }
        }

        // The key is cleared as soon as the dialog is requested; show does not wait for the user's
        // choice.
        journeyLogger.removeKey(key)

        return true
    }

    private suspend fun showFirstCompletedTaskOnboarding(fragment: BaseFragment): Boolean {
        if (!isInteractiveOnboarding()) {
            return false
        }

        val key = "first_completed_task_onboarding"
        val shown = journeyLogger.getBoolean(key)
        if (shown) {
            return false
        }

        // Re-reads the count instead of taking the caller's value, so if the count changed between
        // the two reads the card is skipped.
        val completed = getDatabase().countAllCompletedTasks()
        if (completed == 1) {
            val data = OnboardingCardData(
                    title = resourceText(R.string.onboard_first_tsak_completed),
                    description = resourceText(R.string.onboard_first_task_completed_message),
                    imageRes = R.drawable.ic_undraw_check_boxes_m3d0_simplified,
                    button = resourceText(R.string.create_task_screen_title),
                    secondaryButton = literalText("")
            )
            OnboardingDialogs.show(fragment.requireContext(), data) {
                if (it) {
                    // The primary button opens a task prefilled for tomorrow at 10:00.
                    val date = LocalDate.now().plusDays(1)
                    fragment.getScreen()?.pushTo(NoteRoute(extras = NoteExtras(type = NoteType.TASK, date = date, time = LocalTime.of(10, 0))))
                }
            }

            journeyLogger.removeKey(key)
            return true
        }

        return false
    }

    /**
     * Unlike the first-task and not-hidden cards, this card and the 20, 50 and 100 cards do not
     * check isInteractiveOnboarding.
     */
    private fun showTenTasksOnboarding(fragment: BaseFragment): Boolean {
        val key = "completed_10_tasks_onboarding"
        val shown = journeyLogger.getBoolean(key)

        if (shown) {
            return false
        }

        // The title is formatted with the fixed milestone number, not the real count, so 13
        // completed tasks still show the 10-task title.
        val data = OnboardingCardData(
                title = literalText(fragment.getString(R.string.onboard_x_tasks_completed, 10)),
                description = resourceText(R.string.onboard_great_start_message),
                imageRes = R.drawable.ic_undraw_runner_start_x0uu,
                button = resourceText(R.string.create_task_screen_title),
                secondaryButton = literalText("")
        )

        OnboardingDialogs.show(fragment.requireContext(), data) {
            if (it) {
                fragment.getScreen()?.pushTo(NoteRoute(extras = NoteExtras(type = NoteType.TASK)))
            }
        }

        journeyLogger.removeKey(key)

        return true
    }

    private fun showTwentyTasksOnboarding(fragment: BaseFragment): Boolean {
        val key = "completed_20_tasks_onboarding"
        val shown = journeyLogger.getBoolean(key)

        if (shown) {
            return false
        }

        // Follows the ten-task card's pattern with its own key, text and image; the primary button
        // still opens a new task.
        val data = OnboardingCardData(
                title = literalText(fragment.getString(R.string.onboard_x_tasks_completed, 20)),
                description = resourceText(R.string.onboard_next_milestone_message),
                imageRes = R.drawable.ic_undraw_stepping_up_g6oo,
                button = literalText(""),
                secondaryButton = literalText("")
        )

        OnboardingDialogs.show(fragment.requireContext(), data) {
            if (it) {
                fragment.getScreen()?.pushTo(NoteRoute(extras = NoteExtras(type = NoteType.TASK)))
            }
        }

        journeyLogger.removeKey(key)

        return true
    }

    private fun showFiftyTasksOnboarding(fragment: BaseFragment): Boolean {
        val key = "completed_50_tasks_onboarding"
        val shown = journeyLogger.getBoolean(key)

        if (shown) {
            return false
        }

        val data = OnboardingCardData(
                title = literalText(fragment.getString(R.string.onboard_x_tasks_completed, 50)),
                description = resourceText(R.string.onboard_keep_it_up_message),
                imageRes = R.drawable.ic_undraw_to_the_stars_qhyy,
                button = literalText(""),
                secondaryButton = literalText("")
        )

        OnboardingDialogs.show(fragment.requireContext(), data) {
            if (it) {
                fragment.getScreen()?.pushTo(NoteRoute(extras = NoteExtras(type = NoteType.TASK)))
            }
        }

        journeyLogger.removeKey(key)

        return true
    }

    private fun showHundredTasksOnboarding(fragment: BaseFragment): Boolean {
        val key = "completed_100_tasks_onboarding"
        val shown = journeyLogger.getBoolean(key)

        if (shown) {
            return false
        }

        // Both title and description are formatted with the fixed value 100.
        val data = OnboardingCardData(
                title = literalText(fragment.getString(R.string.onboard_x_tasks_completed, 100)),
                description = literalText(fragment.getString(R.string.onboard_100_completed_tasks_message, 100)),
                imageRes = R.drawable.ic_undraw_outer_space_drqu,
                button = literalText(""),
                secondaryButton = literalText("")
        )

        OnboardingDialogs.show(fragment.requireContext(), data) {
            if (it) {
                fragment.getScreen()?.pushTo(NoteRoute(extras = NoteExtras(type = NoteType.TASK)))
            }
        }

        journeyLogger.removeKey(key)

        return true
    }

    /**
     * Prompts only while the stored counter is below 7. When a start time is also stored, it
     * returns early if daysBetween from today to that time's date is under 14.
     */
    private fun showReviewPrompt(fragment: BaseFragment) {
        val reviewDate = journeyLogger.getLong("in_app_review_flow_started")
        val reviewCount = journeyLogger.getIntValue("in_app_review_flow_started")

        if (reviewCount < 7) {
            if (reviewDate != null) {
                if (LocalDate.now().daysBetween(reviewDate.toLocalDate()) < 14) {
                    return
                }
            }
            // The prompter is given the fragment's activity cast to BaseActivity, not the fragment
            // itself.
            ReviewPrompter().show(fragment.activity as BaseActivity)
        }
    }

    /**
     * Returns true once the board flow is handed off, even if its checkAndShow then shows nothing.
     */
    fun showBoardOnboarding(fragment: BaseFragment, dispatch: (Action) -> Unit): Boolean {
        if (!isInteractiveOnboarding()) {
            return false
        }

        if (journeyLogger.getBoolean("board_onboarding_flow_event")) {
            return false
        }

        BoardOnboardingFlow(fragment, dispatch).checkAndShow()
        return true
    }

    /**
     * Enrollment in onboarding_flow only chooses the interactive variant; both branches use
     * "version_2". The sample-note insert is only launched here and finishes asynchronously, after
     * the preference writes below may already have run.
     */
    fun startOnboarding() {
        val experimentManager = ExperimentManager.getInstanceLazy()
        val onboardingFlowEnrolled = experimentManager.isEnrolled("onboarding_flow")
        val (onboardingVersion, interactiveOnboardingVersion) =
                if (onboardingFlowEnrolled) {
                    "version_2" to "v1"
                } else {
                    "version_2" to "v0"
                }

        createOnboardingItems()
        journeyLogger.putBoolean("show_plan_deprecated_info", false)
        journeyLogger.removeValue(onboardingVersion)
        journeyLogger.putString("interactive_onboarding", interactiveOnboardingVersion)
        Analytics2.logEvent("onboarding", onboardingVersion)
        Analytics2.logEvent("interactive_onboarding", interactiveOnboardingVersion)
    }

    /**
     * Every database access goes through here, so all methods share the one lazily created
     * repository.
     */
    private fun getDatabase(): DbNoteRepository {
        return databaseLazy.value
    }
}
