/*
 * Shows the screen that runs a sync after login, then offers a button that restarts the app's
 * timeline. On view creation it gets LoginSyncViewModel from its factory, renders each non-null
 * LoginSyncState, dispatches StartSyncAction and subscribes to transient events. While the sync is
 * in progress, a message and a progress bar are shown; afterwards only the done button is visible.
 * Pressing that button, or receiving a RestartEvent, posts a restart_timeline result and restarts
 * MainActivity.
 */
package com.obnelor.reflog.features.user.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.show
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.resultOf
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.xiayihui.tools.R

class LoginSyncFragment: BaseFragment() {
    private lateinit var emptyPageView: EmptyPageView
    private lateinit var progressBar: ProgressBar
    private lateinit var doneView: View

    private lateinit var viewModel: BaseViewModel<LoginSyncState>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyPageView = view.findViewById(R.id.login_sync_view)
        progressBar = view.findViewById(R.id.progress_bar)

        doneView = view.findViewById(R.id.done_cta)

        doneView.setOnClickListener {
            restartTimeline()
        }

        val model = ViewModelProvider(this, LoginSyncViewModelFactory()).get(LoginSyncViewModel::class.java)
        model.observeState(viewLifecycleOwner) {
            it?.let { state ->
                showState(state)
            }
        }
        viewModel = model

        // This is dispatched on every view creation, so a recreated view asks the model to start
        // the sync again.
        viewModel.dispatch(LoginAction.StartSyncAction)
        addSubscription(viewModel.subscribe(::processEvents))
    }

    private fun restartTimeline() {
        // Posting comes before the restart so the result is already on the bus when the activity
        // is recreated.
        ResultBus.instance().post("restart_timeline", resultOf(true))
        MainActivity.restart(requireActivity(), false)
    }

    private fun processEvents(event: TransientEvent) {
        if (event is LoginTransientEvent.RestartEvent) {
            restartTimeline()
        }
    }

    private fun showState(state: LoginSyncState) {
        // The empty page is rebound only while the sync is in progress, with an empty CTA title;
        // once it finishes, the page keeps the last content bound.
        if (state.inProgress) {
            emptyPageView.bind(EmptyPageInfo(
                    message = resourceText(R.string.login_screen_sync_message),
                ctaTitle = literalText(""),
                    drawable = R.drawable.ic_undraw_export_files_re_99ar))
        }

        progressBar.show(state.inProgress)
        doneView.show(!state.inProgress)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_sync_page_layout, container, false)
    }

    override fun getScreenName(): String = "login sync"

    override fun getSubtitle(context: Context): String {
        return ""
    }

    /**
     * Returning false keeps this screen from being popped, so it is left only through a restart.
     */
    override fun isPopEnabled(): Boolean = false
}
