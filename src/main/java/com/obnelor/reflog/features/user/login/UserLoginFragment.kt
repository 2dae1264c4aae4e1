package com.obnelor.reflog.features.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.util.getTrimmedText
import app.ui.util.hide
import app.ui.util.hideKeyboardInActivity
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.toEditable
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.TextChangeWatcher
import com.obnelor.reflog.datetime.removeErrorOnChange
import com.obnelor.reflog.datetime.setErrorText
import com.obnelor.reflog.features.user.account.onUserLoggedIn
import com.obnelor.reflog.features.user.password.reset.ResetPasswordScreen
import com.obnelor.reflog.features.user.register.RegisterAction
import com.obnelor.reflog.features.user.register.RegisterResult
import com.obnelor.reflog.features.user.register.RegisterScreen
import com.obnelor.reflog.features.user.register.RegisterState
import com.obnelor.reflog.features.user.register.RegisterViewModel
import com.obnelor.reflog.features.user.register.RegisterViewModelFactory
import com.obnelor.reflog.features.user.register.google.GoogleLoginComponent
import com.obnelor.reflog.widgets.dialog.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R
import unnamed.TermsText

/**
 * Login screen built on the register view model and state. UserLoginPath value 1 turns the
 * register button into go-back; value 2 hides Google sign-in and makes back restart MainActivity.
 */
class UserLoginFragment: BaseFragment() {

    private lateinit var emailView: TextInputEditText
    private lateinit var emailInput: TextInputLayout

    private lateinit var passwordView: TextInputEditText
    private lateinit var passwordInput: TextInputLayout

    private lateinit var forgotCta: View

    private lateinit var googleLoginComponent: GoogleLoginComponent

    private lateinit var viewModel: StateViewModel<RegisterState>
    private lateinit var processingDialog: ProcessingDialog

    private var isRegisterComplete: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.bindTracker(this)

        // The lambda reads viewModel when invoked, so it must not fire before viewModel is
        // assigned below.
        googleLoginComponent = GoogleLoginComponent(this, true) {
            viewModel.dispatch(it)
        }

        processingDialog = ProcessingDialog()

        view.findViewById<TextView>(R.id.terms).let {
            it.text = TermsText.fromFormattedText(requireContext())
            it.movementMethod = LinkMovementMethod()
        }

        emailView = view.findViewById(R.id.email)
        emailInput = view.findViewById(R.id.email_input)

        passwordView = view.findViewById(R.id.password)
        passwordInput = view.findViewById(R.id.password_input)

        forgotCta = view.findViewById(R.id.forgot_cta)

        val key = currentScreen() as? UserLoginPath

        if (key != null) {
            // Without a UserLoginPath key, the Google button keeps its layout visibility.
            view.findViewById<View>(R.id.google_sign_in).show(key.value != 2)
        }

        view.findViewById<Button>(R.id.create_cta).let {
            // The shared layout's create button is relabelled for login.
            it.setText(R.string.log_in_cta)

            it.setOnClickListener {
                // Both fields are trimmed, so surrounding spaces in the password are dropped
                // before validation and dispatch.
                val email = emailView.getTrimmedText()
                val password = passwordView.getTrimmedText()

                if (validateCredentials(email, password)) {
                    requireActivity().hideKeyboardInActivity()
                    viewModel.dispatch(RegisterAction.Login(email, password))
                }
            }
        }

        view.findViewById<View>(R.id.register_cta).let {
            it.setOnClickListener {
                val loginKey = currentScreen() as? UserLoginPath
                // Value 1 goes back instead of pushing a second register screen.
                if (loginKey != null && loginKey.value == 1) {
                    currentScreen()?.goBack()
                } else {
                    currentScreen()?.pushTo(RegisterScreen.createAlternateScreen())
                }
            }
        }

        // Hidden at first and shown only while the password field is blank.
        forgotCta.hide()
        forgotCta.setOnClickListener {
            currentScreen()?.pushTo(ResetPasswordScreen())
        }

        emailInput.removeErrorOnChange()
        passwordInput.removeErrorOnChange()

        passwordView.addTextChangedListener(TextChangeWatcher {
            forgotCta.show(it.isBlank())
        })

        val model = ViewModelProvider(this, RegisterViewModelFactory()).get(RegisterViewModel::class.java)
        model.observeState(viewLifecycleOwner) {
            it?.let { state ->
                updateRegisterState(state)
            }
        }
        viewModel = model
        processingDialog.attach(this, viewModel)
        addSubscription(viewModel.subscribe(::processEvents))

        viewModel.dispatch(RegisterAction.Empty)
    }

    override fun isPopEnabled(): Boolean {
        // isRegisterComplete mirrors state.inProgress, so back is blocked while a request runs.
        if (isRegisterComplete) {
            return false
        }

        val loginKey = currentScreen() as? UserLoginPath
        // Value 2 restarts MainActivity and consumes the back press.
        if (loginKey != null && loginKey.value == 2) {
            MainActivity.restart(requireActivity(), false)
            return false
        }

        return true
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is RegisterResult.Success -> {
                onUserLoggedIn()
                // New users restart MainActivity. Existing users get the sync screen in place of
                // this one, so back cannot return to login.
                if (event.newUser) {
                    MainActivity.restart(requireActivity(), false)
                } else {
                    currentScreen()?.replaceWith(LoginSyncPath())
                }
            }

            is RegisterResult.Empty -> {
                // Any failure leaves the login screen.
                currentScreen()?.goBack()
            }
        }
    }

    private fun updateRegisterState(state: RegisterState) {
        isRegisterComplete = state.inProgress
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Google component sees the result first; unhandled results go to super.
        if (!googleLoginComponent.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun validateCredentials(email: String, password: String): Boolean {
        // The email is checked first, so only one field shows an error at a time.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setErrorText(resourceText(R.string.user_register_validation_invalid_email))
            return false
        }

        // A whitespace-only password is trimmed to empty and rejected here.
        if (password.isEmpty()) {
            passwordInput.setErrorText(resourceText(R.string.user_login_empty_password))
            return false
        }

        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_login_screen_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        processingDialog.dismiss()
        // The password is cleared when the view is destroyed so the widget does not keep it.
        passwordView.text = "".toEditable()
    }

    override fun getScreenName(): String = "login"

    override fun getSubtitle(context: Context): String {
        return ""
    }
}
