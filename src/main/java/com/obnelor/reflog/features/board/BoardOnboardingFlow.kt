/*
 * Shows a three-step onboarding bottom sheet for the board screen, 1500 ms after checkAndShow is
 * called. The steps are welcome, project and plan, and each step replaces the content of one
 * FrameLayout. Two buttons are shared by every step, and each step rebinds their text, visibility
 * and click handlers, so going back and forward simply re-renders a step. The sheet is not
 * cancelable, so the plan step's next button is the only way to dismiss it. That button then sends
 * BoardEvent.OnboardingFinished through the dispatch callback.
 */
package com.obnelor.reflog.features.board

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.findViewTyped
import app.ui.util.show
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.datetime.withMain
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BoardOnboardingFlow(
    private val fragment: BaseFragment,
    private val dispatch: (Action) -> Unit
) {

    /**
     * requireContext throws if the fragment is not attached, so this class must be constructed
     * while the fragment is attached.
     */
    private val context: Context = fragment.requireContext()
    /**
     * A single inflater, built from the same context, is reused by every step.
     */
    private val li: LayoutInflater = LayoutInflater.from(context)

    fun checkAndShow() {
        // Waits briefly, then shows the sheet on the main thread
        GlobalScope.launch {
            delay(1500)
            withMain {
                showOnboardingSheet()
            }
        }
    }

    private fun showOnboardingSheet() {
        // The fragment's state is checked only after the delay, when the sheet is about to appear.
        // If the check fails, the tracker key is also left in place.
        if (!fragment.canShowUi()) {
            return
        }

        val sheet = BottomSheetFactory.create(context, R.layout.onboarding_flow_bottomsheet)

        sheet.apply {
            // If any of these three views is missing, the steps are never set up, but the sheet is
            // still shown and its key is still removed.
            val nextCta = findViewById<Button>(R.id.cta_next) ?: return@apply
            val skipCta = findViewById<Button>(R.id.cta_skip) ?: return@apply

            val container = findViewById<FrameLayout>(R.id.step_container) ?: return@apply

            setCancelable(false)
            showWelcomeStep(this, container, nextCta, skipCta)
        }

        sheet.show()

        // The key is removed as soon as the sheet appears, not when the user reaches the end.
        UserJourneyTracker.instance
                .removeKey("board_onboarding_flow_event")
    }

    private fun showWelcomeStep(
        sheet: BottomSheetDialog,
        container: FrameLayout,
        nextCta: Button,
        skipCta: Button
    ) {
        // Clearing the container first stops step layouts from piling up. Inflating with
        // attachToRoot true means the lookups below find the new step inside the container.
        container.removeAllViews()
        li.inflate(R.layout.generic_onboarding_flow_step_layout, container, true)

        findViewTyped<TextView>(container, R.id.info_header).setText(R.string.board_list_screen_name)
        findViewTyped<ImageView>(container, R.id.info_image).setImageResource(R.drawable.ic_undraw_scrum_board_cesn)
        findViewTyped<TextView>(container, R.id.info_content).setText(R.string.onboard_board_definition)

        // The second button has no use on the first step. Later steps reuse it as the previous
        // button, which is why it is passed on as prevCta.
        skipCta.show(false)
        nextCta.show(true)
        nextCta.setText(R.string.generic_next)

        // setOnClickListener keeps only one listener, so each step overwrites the handler left by
        // the step before it.
        nextCta.setOnClickListener {
            showProjectStep(sheet, container, nextCta, skipCta)
        }
    }

    private fun showProjectStep(
        sheet: BottomSheetDialog,
        container: FrameLayout,
        nextCta: Button,
        prevCta: Button
    ) {
        container.removeAllViews()
        li.inflate(R.layout.generic_onboarding_flow_step_layout, container, true)

        findViewTyped<TextView>(container, R.id.info_header).setText(R.string.project_header)
        findViewTyped<ImageView>(container, R.id.info_image).setImageResource(R.drawable.ic_undraw_organizing_projects_0p9a)
        findViewTyped<TextView>(container, R.id.info_content).setText(R.string.onboard_what_is_project)

        // This shows the button again after the welcome step hid it. Going back to the welcome
        // step hides it once more.
        prevCta.show(true)
        prevCta.setText(R.string.generic_prev)
        prevCta.setOnClickListener {
            showWelcomeStep(sheet, container, nextCta, prevCta)
        }

        nextCta.show(true)
        nextCta.setText(R.string.generic_next)
        nextCta.setOnClickListener {
            showPlanStep(sheet, container, nextCta, prevCta)
        }
    }

    private fun showPlanStep(
        sheet: BottomSheetDialog,
        container: FrameLayout,
        nextCta: Button,
        prevCta: Button
    ) {
        container.removeAllViews()
        li.inflate(R.layout.generic_onboarding_flow_step_layout, container, true)

        findViewTyped<TextView>(container, R.id.info_header).setText(R.string.timeline_action_add_draft)
        findViewTyped<ImageView>(container, R.id.info_image).setImageResource(R.drawable.ic_undraw_to_do_list_re_9nt7)
        findViewTyped<TextView>(container, R.id.info_content).setText(R.string.onboard_what_is_plan)

        prevCta.show(true)
        prevCta.setText(R.string.generic_prev)
        prevCta.setOnClickListener {
            showProjectStep(sheet, container, nextCta, prevCta)
        }

        nextCta.show(true)
        nextCta.setText(R.string.generic_next)
        // On the last step, next closes the sheet before finishing, so the finished event is sent
        // after the dismiss call.
        nextCta.setOnClickListener {
            sheet.dismiss()
            dispatch(BoardEvent.OnboardingFinished)
        }
    }

}
