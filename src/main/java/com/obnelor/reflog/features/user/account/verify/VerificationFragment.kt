/*
 * Shows a pin entry screen that gates an account flow such as deleting the account or changing the
 * password. User input becomes VerificationAction dispatches to a VerificationViewModel, ready
 * states are drawn by renderState, and VerificationEvent emissions drive navigation: a token opens
 * the next screen in place of this one, and a dismiss goes back. The showError flag set while
 * rendering is also read by isPopEnabled, so back handling depends on the last drawn state. The
 * view model must exist before the dialog binding and event subscription, and Initialize is sent
 * last, once those are attached.
 */
package com.obnelor.reflog.features.user.account.verify

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.ui.util.hideKeyboard
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.show
import com.obnelor.reflog.analytics.AnalyticsEvents
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.logError
import com.obnelor.reflog.datetime.removeErrorOnChange
import com.obnelor.reflog.datetime.setErrorText
import com.obnelor.reflog.features.user.account.AccountFlow
import com.obnelor.reflog.features.user.account.delete.DeleteAccountPath
import com.obnelor.reflog.features.user.dialogs.BackDialogs
import com.obnelor.reflog.features.user.password.create.CreatePasswordPath
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.progress.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R

class VerificationFragment: BaseFragment() {

    private lateinit var pinView: EditText
    private lateinit var pinInput: TextInputLayout
    private lateinit var cta: View

    private lateinit var container: ViewGroup
    private lateinit var progressBar: View
    private lateinit var emptyPage: EmptyPageView

    private lateinit var processingDialog: ProcessingDialog

    private lateinit var viewModel: VerificationViewModel
    /**
     * Both flags are rewritten on every renderState call; only showError is read anywhere else.
     */
    private var showProgress: Boolean = false
    private var showError: Boolean = false

    override fun getTitle(context: Context): String {
        return context.getString(R.string.account_additional_verification)
    }

    override fun getScreenName(): String = "additional verification"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.additional_verification_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.bindFragment(this)

        processingDialog = ProcessingDialog()

        pinView = view.findViewById(R.id.pin)
        pinInput = view.findViewById(R.id.pin_input)
        pinInput.removeErrorOnChange()
        cta = view.findViewById(R.id.cta)

        cta.setOnClickListener {
            // Whitespace is trimmed, so a pin of only spaces reaches validatePin as empty and is
            // rejected without a dispatch.
            val pin = pinView.text.toString().trim()
            if (validatePin(pin)) {
                pinView.hideKeyboard()
                viewModel.dispatch(VerificationAction.VerifyPin(pin))
            }
        }

        container = view.findViewById(R.id.container)
        progressBar = view.findViewById(R.id.progress_bar)
        emptyPage = view.findViewById(R.id.empty_page_view)

        emptyPage.setOnCtaClick {
            viewModel.dispatch(VerificationAction.RetryAction)
        }

        viewModel = ViewModelProvider(this, VerificationViewModelFactory()).get(VerificationViewModel::class.java)
        viewModel.observeState(viewLifecycleOwner) {
            // Null or not-ready states are skipped, leaving the views as last drawn.
            if (it != null && it.isReady) {
                renderState(it)
            }
        }

        processingDialog.bind(this, viewModel)

        addSubscription(viewModel.subscribe {
            processEvents(it)
        })

        (screen as? VerificationPath)?.let {
            // Only a VerificationPath screen supplies the flow; with any other screen no
            // Initialize is sent.
            viewModel.dispatch(VerificationAction.Initialize(it.action))
        }
    }

    override fun isPopEnabled(): Boolean {
        // user is in error mode, they can go up.
        if (showError) {
            return true
        }

        // Outside the error state an interrupt dialog is shown, tagged with the flow's analytics
        // name when the screen is a VerificationPath, and false is returned.
        BackDialogs.showInterruptDialog(requireContext(), screen, AnalyticsEvents.createCloseListener((screen as? VerificationPath)?.action?.analyticsName))
        return false
    }

    private fun processEvents(event: TransientEvent) {
        when(event) {
            is VerificationEvent.DismissEvent -> {
                screen?.goBack()
            }
            is VerificationEvent.ProceedToAction -> {
                // The event's token goes to the next screen, which replaces this one; any other
                // flow is only logged, with no navigation.
                when(event.action) {
                    AccountFlow.DELETE_ACCOUNT -> {
                        screen?.replaceWith(DeleteAccountPath(event.token), false, true)
                    }
                    AccountFlow.CHANGE_PASSWORD -> {
                        screen?.replaceWith(CreatePasswordPath(event.token, true))
                    }
                    else -> logError {
                        "Unsupported AccountAction: ${event.action}"
                    }
                }
            }
        }
    }

    private fun renderState(state: VerificationState) {
        // Loading with no error shows progress only; not loading with an error shows the error
        // page; loading while an error is present leaves both false, so content shows and the
        // button stays enabled.
        showProgress = state.isLoading && state.error.isNullOrBlank()
        showError = !state.isLoading && !state.error.isNullOrBlank()

        val showContent = !(showProgress || showError)
        cta.isEnabled = showContent
        container.show(showContent)
        progressBar.show(showProgress)

        if (showError) {
            // The retry button text is set only while attempts is below 3; from 3 on, null is
            // passed for cta.
            emptyPage.bind(EmptyPageInfo(
                    image = R.drawable.ic_undraw_access_denied_6w73,
                    title = resourceText(R.string.verification_mode_email_pin_error_message),
                    subtitle = literalText(""),
                    cta = if (state.attempts < 3) { resourceText(R.string.try_again_cta) } else { null }
            ))
        } else {
            emptyPage.bind(null)
        }
    }

    private fun validatePin(pin: String): Boolean {
        // Only emptiness is checked; a blank pin puts error text on the input layout and nothing
        // is dispatched.
        return when {
            pin.isBlank() -> {
                pinInput.setErrorText(resourceText(R.string.reset_password_empty_pin_error))
                false
            }
            else -> true
        }
    }
}
