/*
 * Hosts the sign-up screen: an email/password form and an access-code form, one of which is
 * visible depending on the view model's hasEarlyAccess state. Input is checked locally before any
 * action is dispatched to the RegisterViewModel, and results come back two ways: state updates
 * through observeState drive visibility and the in-progress flag, while transient events drive
 * navigation. The view model is obtained only after the click listeners are wired, then bound to
 * the processing dialog and subscribed; the listeners read it only when clicked, after
 * onViewCreated has finished. A Google sign-in component is created first so onActivityResult can
 * route its results.
 */
package com.obnelor.reflog.features.user.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.openLink
import com.obnelor.reflog.datetime.removeErrorOnChange
import com.obnelor.reflog.datetime.setErrorText
import com.obnelor.reflog.features.user.login.LoginSyncPath
import com.obnelor.reflog.features.user.login.UserLoginKey
import com.obnelor.reflog.features.user.register.google.GoogleLoginComponent
import com.obnelor.reflog.features.user.session.toggleDeviceSecure
import com.obnelor.reflog.widgets.progress.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R
import app.ui.util.crossFade
import app.ui.util.find
import app.ui.util.getTrimmedText
import app.ui.util.hideKeyboardInActivity
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.toEditable
import terms.TermsText

class UserRegisterFragment : BaseFragment() {

    private lateinit var registerContainer: View
    private lateinit var earlyAccessContainer: View

    private lateinit var emailView: EditText
    private lateinit var emailInput: TextInputLayout
    private lateinit var passwordView: EditText
    private lateinit var passwordInput: TextInputLayout

    private lateinit var googleLoginComponent: GoogleLoginComponent

    private lateinit var processingDialog: ProcessingDialog

    private lateinit var viewModel: StateViewModel<RegisterState>

    private var isSubmitting = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.user_register_screen_layout, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // The callback dispatches the action the component produces to viewModel, which is
        // assigned later in this method; it is read only when the callback fires.
        googleLoginComponent = GoogleLoginComponent(this,
                allowGoogleSigning = false,
                onGoogleSignIn = { viewModel.dispatch(it) }
        )

        AppToolbar.track(this)
        processingDialog = ProcessingDialog()

        val term = v.findViewById<TextView>(R.id.terms)
        term.text = TermsText.text(requireContext())
        term.movementMethod = LinkMovementMethod()

        registerContainer = v.findViewById(R.id.register_container)
        earlyAccessContainer = v.findViewById(R.id.early_access_container)

        emailView = v.findViewById(R.id.email)
        emailInput = v.findViewById(R.id.email_input)
        passwordView = v.findViewById(R.id.password)
        passwordInput = v.findViewById(R.id.password_input)

        // The Google sign-in button is made visible only when this fragment is shown through a
        // UserRegisterPath screen; otherwise it keeps the layout's own visibility.
        val screen = getScreen() as? UserRegisterPath

        if (screen != null) {
            val googleSignIn = v.findViewById<View>(R.id.google_sign_in)
            googleSignIn.show(true)
        }

        v.find<View>(R.id.forgot_cta).show(false)

        val createCta = v.findViewById<Button>(R.id.create_cta)
        createCta.setText(R.string.user_register_create_cta)
        createCta.setOnClickListener {
            // Both fields are trimmed, so surrounding spaces don't count toward the password
            // length check: "  pass123 " becomes 7 characters and is rejected.
            val email = emailView.text.trim().toString()
            val password = passwordView.text.trim().toString()

            if (checkInput(email, password)) {
                hideKeyboardInActivity(requireActivity())
                viewModel.dispatch(RegisterAction.Register(email, password))
            }
        }

        v.findViewById<View>(R.id.login_cta).setOnClickListener {
            val s = getScreen()
            if (s is UserRegisterPath) {
                // With fragmentType 1 the login action pops this screen instead of pushing a new
                // login screen on top; any other fragmentType, or a screen that is not a
                // UserRegisterPath, pushes a secondary login key.
                if (s.fragmentType == 1) {
                    getScreen()?.goBack()
                    return@setOnClickListener
                }
            }

            getScreen()?.pushTo(UserLoginKey.createSecondary())
        }

        v.find<View>(R.id.register_access_cta).setOnClickListener {
            requireContext().openLink("https://product.example/join")
        }

        v.find<View>(R.id.access_code_cta).setOnClickListener {
            val access = v.find<EditText>(R.id.access_code).getTrimmedText()
            // A blank access code is ignored silently, with no error shown.
            if (access.isNotBlank()) {
                hideKeyboardInActivity(requireActivity())
                viewModel.dispatch(RegisterAction.VerifyAccessCode(access))
            }
        }

        emailInput.removeErrorOnChange()
        passwordInput.removeErrorOnChange()

        // The factory-built view model is scoped to the fragment rather than its view, and state
        // is observed with viewLifecycleOwner so renderState is not called for a destroyed view.
        val vm = ViewModelProvider(this, RegisterViewModelFactory()).get(RegisterViewModel::class.java)
        vm.observeState(viewLifecycleOwner) { it?.let { renderState(it) } }
        viewModel = vm

        processingDialog.bind(this, viewModel)

        addSubscription(viewModel.subscribe(::processEvents))
        // Dispatched only after the state observer and event subscription are in place, so any
        // result it produces reaches renderState or processEvents.
        viewModel.dispatch(RegisterAction.Empty)
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is RegisterResult.Empty -> getScreen()?.goBack()

            is RegisterResult.Success -> {
                toggleDeviceSecure()
                // A new account restarts the whole activity, while an existing account instead
                // replaces this screen with the login sync screen.
                if (event.newUser) {
                    MainActivity.restart(requireActivity(), false)
                } else {
                    getScreen()?.replaceWith(LoginSyncPath())
                }
            }
        }
    }

    private fun renderState(state: RegisterState) {
        // Mirrors the view model's flag so isPopEnabled can block back navigation while a request
        // is running.
        isSubmitting = state.inProgress

        // The two containers are exclusive: with early access the register form fades in and the
        // access-code form hides, and the reverse without it.
        registerContainer.crossFade(state.hasEarlyAccess)
        earlyAccessContainer.show(!state.hasEarlyAccess)
    }

    override fun getTitle(context: Context): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        processingDialog.hide()
        // Clears the typed password when the view is torn down; the email field is left as it is.
        passwordView.setText("".toEditable())
    }

    /**
     * Checks stop at the first failure, so only one field shows an error at a time: an invalid
     * email is reported even when the password is also too short. Passwords need at least 8
     * characters after trimming.
     */
    private fun checkInput(e: String, p: String): Boolean {
        if (!Patterns.EMAIL_ADDRESS.matcher(e).matches()) {
            emailInput.setErrorText(resourceText(R.string.user_register_validation_invalid_email))
            return false
        }

        if (p.length < 8) {
            passwordInput.setErrorText(resourceText(R.string.user_register_validation_invalid_password))
            return false
        }

        return true
    }

    override fun getScreenName(): String {
        return "sign up"
    }

    override fun isPopEnabled(): Boolean {
        return !isSubmitting
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Google component gets first claim on every result; only results it reports as
        // unhandled reach the base implementation.
        if (!googleLoginComponent.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
