/*
 * Shows a timeline onboarding bottom sheet with three steps: a welcome page, a choice of timeline
 * mode and an offer to import a calendar. checkAndShow waits, then switches to the main thread
 * before building the dialog. Every step works on the same container and the same two buttons.
 * Each step clears the container, sets the buttons' visibility and text, inflates its layout and
 * rewires the next button to open the following step. The steps therefore always run in a fixed
 * order inside one dialog.
 */
package com.obnelor.reflog.features.timeline

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.findViewTyped
import app.ui.util.show
import com.obnelor.reflog.base.BaseActions
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.withMain
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRequest
import com.obnelor.reflog.features.timeline.widget.setupTimelineMode
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.OptionSelector
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TimelineOnboardingFlow(private val fragment: BaseFragment, private val dispatch: (BaseActions.Action) -> Unit) {

    /**
     * This is read at construction, so the flow must be created while the fragment is attached;
     * otherwise requireContext throws.
     */
    private val context = fragment.requireContext()
    private val layoutInflater = LayoutInflater.from(context)

    fun checkAndShow() {
        // waits briefly, then shows the bottom sheet on the main thread
        GlobalScope.launch {
            // After the 1500 ms wait the fragment may no longer be able to show UI, which is why
            // showOnboardingSheet checks canShowUi again.
            delay(1500)
            withMain {
                showOnboardingSheet()
            }
        }
    }

    private fun showOnboardingSheet() {
        if (!fragment.canShowUi()) {
            return
        }

        val bottomSheet = BottomSheetFactory.create(context, R.layout.onboarding_flow_bottomsheet)

        val ctaNext = bottomSheet.findViewById<Button>(R.id.cta_next)
        val ctaSkip = bottomSheet.findViewById<Button>(R.id.cta_skip)
        val container = bottomSheet.findViewById<FrameLayout>(R.id.step_container)

        // Steps are wired only when all three views are found. Otherwise the sheet still shows,
        // but it stays cancelable and has no step content.
        if (ctaNext != null && ctaSkip != null && container != null) {
            bottomSheet.setCancelable(false)

            showWelcomeStep(bottomSheet, container, ctaNext, ctaSkip)
        }

        bottomSheet.show()

        // The key is removed as soon as the sheet is shown, whether or not the user finishes the
        // steps.
        UserJourneyTracker.getInstance().removeKey("timeline_info_onboarding")
    }

    private fun showWelcomeStep(dialog: BottomSheetDialog, container: FrameLayout, nextButton: Button, skipButton: Button) {
        // Clearing first keeps exactly one step layout inside the container at a time.
        container.removeAllViews()

        nextButton.show(true)
        nextButton.setText(R.string.generic_next)
        skipButton.show(false)

        layoutInflater.inflate(R.layout.generic_onboarding_flow_step_layout, container, true)
        container.findViewTyped<TextView>(R.id.info_header).setText(R.string.timeline_header)
        container.findViewTyped<ImageView>(R.id.info_image).setImageResource(R.drawable.ic_undraw_timeline_9u4u)
        container.findViewTyped<TextView>(R.id.info_content).setText(R.string.onboard_welcome_note_desc)

        // setOnClickListener replaces the previous handler, so the same button moves forward one
        // step per tap instead of stacking actions.
        nextButton.setOnClickListener {
            showStepTwo(dialog, container, nextButton, skipButton)
        }
    }

    private fun showStepTwo(dialog: BottomSheetDialog, container: FrameLayout, nextButton: Button, skipButton: Button) {
        container.removeAllViews()

        nextButton.show(true)
        nextButton.setText(R.string.generic_next)
        skipButton.show(false)

        layoutInflater.inflate(R.layout.timeline_onboarding_flow_step2_layout, container, true)

        val selector = container.findViewById<OptionSelector>(R.id.options_selector)
        // The selector starts from the saved timeline mode flag and reports the user's choice
        // through dispatch.
        selector.setupTimelineMode(dispatch, SharedPreferencesSettings.getInstance().isTlDayMore())

        nextButton.setOnClickListener {
            showCalendarStep(dialog, container, nextButton, skipButton)
        }
    }

    private fun showCalendarStep(dialog: BottomSheetDialog, container: FrameLayout, nextButton: Button, skipButton: Button) {
        container.removeAllViews()

        nextButton.show(true)
        nextButton.setText(R.string.import_calendar_cta)

        // The sheet was made non-cancelable, so this button and skip are the ways it closes. The
        // push only happens when getScreen returns non-null.
        nextButton.setOnClickListener {
            dialog.dismiss()
            fragment.getScreen()?.pushTo(CalendarSyncRequest())
        }

        skipButton.show(true)
        skipButton.setText(R.string.banner_dismiss_cta)

        skipButton.setOnClickListener {
            dialog.dismiss()
        }

        layoutInflater.inflate(R.layout.generic_onboarding_flow_step_layout, container, true)
        container.findViewTyped<TextView>(R.id.info_header).setText(R.string.calendar_sync_screen_name)
        container.findViewTyped<ImageView>(R.id.info_image).setImageResource(R.drawable.ic_undraw_events_2p66)
        container.findViewTyped<TextView>(R.id.info_content).setText(R.string.calendar_add_on_dialog_content)

    }
}
