package com.obnelor.reflog.features.user.password.create

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.ui.util.trimmedText
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.toEditable
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.removeErrorOnChange
import com.obnelor.reflog.datetime.setErrorText
import com.obnelor.reflog.datetime.themeDialogBuilderFor
import com.obnelor.reflog.features.user.dialogs.BackDialogs
import com.obnelor.reflog.features.user.login.UserLoginKey
import com.obnelor.reflog.widgets.progress.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R

/**
 * Shows the form for setting a new password from the screen's token; when the state says so, it
 * also asks for the current password.
 */
class CreatePasswordFragment: BaseFragment() {

    private lateinit var processingDialog: ProcessingDialog
    private lateinit var viewModel: BaseViewModel<CreatePasswordState>

    private lateinit var currentPasswordView: EditText
    private lateinit var currentPasswordInput: TextInputLayout
    private lateinit var passwordView: EditText
    private lateinit var passwordInput: TextInputLayout
    private lateinit var confirmPasswordView: EditText
    private lateinit var confirmPasswordInput: TextInputLayout
    private lateinit var logoutCheckbox: CheckBox

    private lateinit var cta: Button

    /**
     * This is the last initialized state that was rendered. It stays null until then, and
     * validateInput rejects every submit while it is null.
     */
    private var state: CreatePasswordState? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.track(this)
        processingDialog = ProcessingDialog()

        currentPasswordView = view.findViewById(R.id.current_password)
        currentPasswordInput = view.findViewById(R.id.current_password_input)
        passwordView = view.findViewById(R.id.password)
        passwordInput = view.findViewById(R.id.password_input)
        confirmPasswordView = view.findViewById(R.id.confirm_password)
        confirmPasswordInput = view.findViewById(R.id.confirm_password_input)
        logoutCheckbox = view.findViewById(R.id.logout_devices)

        removeErrorOnChange(currentPasswordInput)
        removeErrorOnChange(passwordInput)
        removeErrorOnChange(confirmPasswordInput)

        cta = view.findViewById(R.id.cta)
        cta.setOnClickListener {
            // Input is trimmed before validation, so the length check counts trimmed characters.
            // For example, "  abc1234 " is 7 characters and is rejected.
            val currentPassword = currentPasswordView.trimmedText()
            val password = passwordView.trimmedText()
            val confirmPassword = confirmPasswordView.trimmedText()

            if (validateInput(currentPassword, password, confirmPassword)) {
                viewModel.dispatch(CreatePasswordAction.SubmitPasswordAction(currentPassword, password, logoutCheckbox.isChecked))
            }
        }

        // The click listener reads viewModel only when a click arrives. No click can be delivered
        // while onViewCreated runs, so assigning it here is in time.
        viewModel = ViewModelProvider(this, CreatePasswordViewModelFactory())
                .get(CreatePasswordViewModel::class.java).apply {
                    observeState(viewLifecycleOwner) {
                        // States that are not yet initialized are skipped, which keeps state null
                        // and blocks submitting.
                        if (it != null && it.isInitialized) {
                            renderState(it)
                        }
                    }
                }

        processingDialog.attach(this, viewModel)
        addSubscription(viewModel.subscribe(this::processEvents))

        // Only a CreatePasswordPath carries a token; for any other screen no InitializeAction is
        // dispatched.
        val path = screen as? CreatePasswordPath
        if (path != null) {
            viewModel.dispatch(CreatePasswordAction.InitializeAction(path.token))
        }
    }

    private fun processEvents(event: TransientEvent) {
        if (event is CreatePasswordEvent.ShowResultEvent) {
            showResultDialog()
        }
    }

    private fun renderState(state: CreatePasswordState) {
        this.state = state
        if (state.isInProgress) {

        }

        // The button stays disabled after success, so the same request cannot be sent twice.
        cta.isEnabled = !state.isInProgress && !state.isSuccess

        // The current password field is shown only when the state requires it, and validateInput
        // checks it only in that case.
        currentPasswordInput.show(state.isRequiresPassword)
    }

    private fun showResultDialog() {
        val path = screen as? CreatePasswordPath
        // The isPasswordUpdated flag picks the dialog. An updated password goes back; a created
        // one leads to login. Neither dialog can be cancelled, so the user must press its button.
        if (path?.isPasswordUpdated == true) {
            themeDialogBuilderFor(this)
                    .title("")
                    .message(R.string.password_updated_message)
                    .positiveButton(R.string.generic_okay, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        screen?.goBack()
                    })
                    .cancelable(false)
                    .show()
        } else {
            themeDialogBuilderFor(this)
                    .title("")
                    .message(R.string.create_password_success_dialog_message)
                    .positiveButton(R.string.log_in_cta, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // If the screen has no router, the dialog just closes.
                        val router = screen?.router ?: return@OnClickListener
                        router.navigateTo(UserLoginKey.createDefault(), true)
                    })
                    .cancelable(false)
                    .show()
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. The new password needs at least 8 characters after trimming.
     */
    private fun validateInput(password: String, newPassword: String, confirmPassword: String): Boolean {
        val state = state ?: return false

        if (state.isRequiresPassword && password.isBlank()) {
            currentPasswordInput.setErrorText(resourceText(R.string.user_login_empty_password))
            return false
        }
        if (newPassword.length < 8) {
            passwordInput.setErrorText(resourceText(R.string.user_register_validation_invalid_password))
            return false
        }
        if (confirmPassword != newPassword) {
            confirmPasswordInput.setErrorText(resourceText(R.string.create_password_confirm_match_error))
            return false
        }

        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.create_password_fragment_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The processing dialog is hidden so it does not outlive the view, and the new password
        // fields are emptied.
        processingDialog.hide()
        passwordView.text = "".toEditable()
        confirmPasswordView.text = "".toEditable()
    }

    /**
     * Back is always intercepted: a confirmation dialog is shown and false is returned.
     */
    override fun isPopEnabled(): Boolean {
        BackDialogs.showBackConfirmDialog(requireContext(), screen)
        return false
    }

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.create_password_screen_title)
    }

    override fun getScreenName(): String? {
        return "create password"
    }
}
