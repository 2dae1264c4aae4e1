/*
 * Shows the reset password form, checks the typed email and dispatches a RequestReset action to
 * its view model. State from the view model enables or disables the button and back navigation
 * while a request runs. A one-shot OpenVerification event pushes the PIN verification screen with
 * the returned token. The processing dialog is attached to the same view model and is dismissed
 * when the view is destroyed.
 */
package com.obnelor.reflog.features.user.password.reset

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.ui.util.resourceText
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.removeErrorOnChange
import com.obnelor.reflog.datetime.setErrorText
import com.obnelor.reflog.features.user.password.verify.VerifyPinPath
import com.obnelor.reflog.widgets.processing.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R

class ResetPasswordFragment: BaseFragment() {

    private lateinit var emailView: EditText
    private lateinit var emailInput: TextInputLayout

    private lateinit var cta: View

    private lateinit var viewModel: StateViewModel<ResetPasswordState>

    private lateinit var processingDialog: ProcessingDialog

    /**
     * Mirrors the inProgress value of the last rendered state; isPopEnabled reads it so the user
     * cannot navigate back while a reset request is pending.
     */
    private var inProgress = false

    override fun isPopEnabled(): Boolean {
        return !inProgress
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.reset_password_screen_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reset_password_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.trackScreen(this)

        processingDialog = ProcessingDialog()

        emailView = view.findViewById(R.id.email)
        emailInput = view.findViewById(R.id.email_input)

        cta = view.findViewById(R.id.cta)
        cta.setOnClickListener {
            val email = emailView.text.trim().toString()
            if (validateEmail(email)) {
                viewModel.dispatch(ResetPasswordAction.RequestReset(email))
            }
        }

        viewModel = ViewModelProvider(this, ResetPasswordViewModelFactory()).get(ResetPasswordViewModel::class.java)
        // Null states are skipped; each non-null state updates the button and the back-navigation
        // flag.
        viewModel.observeState(viewLifecycleOwner) {
            if (it != null) {
                this.renderState(it)
            }
        }

        emailInput.removeErrorOnChange()

        processingDialog.attach(this, viewModel)

        // Transient events from the view model are routed to processEvents, and the subscription
        // is registered with the base fragment through addSubscription.
        addSubscription(viewModel.subscribe {
            processEvents(it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The processing dialog is dismissed together with the view so it is not left showing over
        // a destroyed layout.
        processingDialog.dismiss()
    }

    private fun processEvents(event: TransientEvent) {
        // Only OpenVerification is handled and other events fall through; if getScreen() returns
        // null, nothing is pushed.
        when (event) {
            is ResetPasswordEvent.OpenVerification -> {
                getScreen()?.pushTo(VerifyPinPath(event.token))
            }
        }
    }

    private fun renderState(state: ResetPasswordState) {
        inProgress = state.inProgress
        // The button is disabled while a request runs, so a second tap cannot dispatch another
        // RequestReset from the UI.
        cta.isEnabled = !state.inProgress
    }

    private fun validateEmail(email: String): Boolean {
        // Uses the platform email pattern; an empty string fails it, so blank input also shows the
        // invalid-email error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setErrorText(resourceText(R.string.user_register_validation_invalid_email))
            return false
        }

        return true
    }

    override fun getScreenName(): String {
        return "reset password"
    }
}
