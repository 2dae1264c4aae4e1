/*
 * Screen that confirms and deletes the user's account. On view creation it wires the password
 * field and button, gets a view model from DeleteAccountViewModelFactory, and starts observing
 * state and transient events. Only then does it dispatch Initialize with the token from
 * DeleteAccountPath. Once an initialized state arrives, the password field's visibility follows
 * requiresPassword, and tapping the button dispatches DeleteAccount. A Dismissed event shows a
 * confirmation message and then restarts the app.
 */
package com.obnelor.reflog.features.user.account.delete

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.removeErrorOnChange
import com.obnelor.reflog.datetime.setErrorText
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.user.dialogs.BackDialogs
import com.obnelor.reflog.widgets.dialogs.MessageDialogs
import com.obnelor.reflog.widgets.processing.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R
import app.ui.util.getTrimmedText
import app.ui.util.resourceText
import app.ui.util.show
import kotlinx.coroutines.launch

class DeleteAccountFragment: BaseFragment() {

    private lateinit var viewModel: DeleteAccountViewModel
    private lateinit var processingDialog: ProcessingDialog

    /**
     * Last initialized state; it stays null until the view model reports one, so submitPassword
     * ignores taps made before that.
     */
    private var state: DeleteAccountState? = null

    private lateinit var passwordView: EditText

    private lateinit var passwordInput: TextInputLayout

    override fun getTitle(context: Context): String {
        return context.getString(R.string.account_delete_cta)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.delete_account_fragment_layout, container, false)
    }

    override fun getScreenName(): String {
        return "account delete page"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.track(this)
        processingDialog = ProcessingDialog()

        passwordView = view.findViewById(R.id.password)

        passwordInput = view.findViewById(R.id.password_input)
        // Clears a shown error, such as the empty-password message, as soon as the user edits the
        // field.
        passwordInput.removeErrorOnChange()

        view.findViewById<View>(R.id.cta).setOnClickListener {
            submitPassword()
        }

        // The view model must exist before the observers below and the Initialize dispatch use it.
        viewModel = ViewModelProvider(this, DeleteAccountViewModelFactory()).get(DeleteAccountViewModel::class.java)

        viewModel.observeState(viewLifecycleOwner) {
            // States not yet initialized are skipped, so the field is not hidden or shown from the
            // default requiresPassword of false.
            if (it != null && it.initialized) {
                showState(it)
            }
        }

        processingDialog.bindTo(this, viewModel)

        // The subscription is handed to addSubscription, which receives the handle returned by
        // subscribe.
        addSubscription(viewModel.subscribe(this::processEvents))

        (screen() as? DeleteAccountPath)?.let {
            // Initialize is dispatched only when the current screen is a DeleteAccountPath; its
            // token may be null.
            viewModel.dispatch(AccountDeleteAction.Initialize(it.token))
        }
    }

    private fun processEvents(event: TransientEvent) {
        when(event) {
            is AccountDeleteEvent.Dismissed -> {
                launch {
                    MessageDialogs.show(requireContext(), resourceText(R.string.account_deleted_message)) {
                        // Restart the app shortly after the message is dismissed
                        withDelay(60) {
                            MainActivity.restart(requireActivity(), false)
                        }
                    }
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Back never pops this screen: it always shows the interrupt dialog for the current screen and
     * returns false.
     */
    override fun isPopEnabled(): Boolean {
        BackDialogs.showInterruptDialog(requireContext(), screen())
        return false
    }

    private fun showState(state: DeleteAccountState) {
        this.state = state
        passwordInput.show(state.requiresPassword)
    }

    private fun submitPassword() {
        val state = this.state ?: return

        if (state.requiresPassword) {
            // Input is trimmed, so a value of only spaces counts as blank and shows the error
            // without dispatching.
            val password = passwordView.getTrimmedText()
            if (password.isBlank()) {
                passwordInput.setErrorText(resourceText(R.string.user_login_empty_password))
                return
            }
            viewModel.dispatch(AccountDeleteAction.DeleteAccount(password))
        } else {
            // When no password is required, an empty string stands in for it.
            viewModel.dispatch(AccountDeleteAction.DeleteAccount(""))
        }
    }
}
