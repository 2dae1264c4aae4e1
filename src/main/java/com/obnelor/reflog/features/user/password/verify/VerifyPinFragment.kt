/*
 * Shows a PIN entry screen. The button trims the typed PIN, rejects an empty one with an error on
 * the input, and otherwise dispatches Verify to the view model built by VerifyPinViewModelFactory.
 * Observed state only takes effect once it is marked initialized, and then it just toggles the
 * button. Transient events go to processEvents, where OpenCreatePassword pushes the
 * password-creation screen with the event's token. When the view is created, a VerifyPinPath
 * screen's token is sent as Initialize, and back navigation is replaced by a confirmation dialog.
 */
package com.obnelor.reflog.features.user.password.verify

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.removeErrorOnChange
import com.obnelor.reflog.datetime.setErrorText
import com.obnelor.reflog.features.user.dialogs.BackDialogs
import com.obnelor.reflog.features.user.password.create.CreatePasswordPath
import com.obnelor.reflog.widgets.progress.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.textfield.TextInputLayout
import app.ui.util.resourceText
import com.xiayihui.tools.R

class VerifyPinFragment: BaseFragment() {

    private lateinit var viewModel: BaseViewModel<VerifyPinState>

    private lateinit var pinView: EditText
    private lateinit var pinInput: TextInputLayout
    private lateinit var cta: View

    private lateinit var processingDialog: ProcessingDialog

    override fun getTitle(context: Context): String {
        return context.getString(R.string.reset_password_verify_pin_screen_title)
    }

    override fun getScreenName(): String {
        return "verify pin"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reset_password_verify_pin_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.Companion.track(this)

        processingDialog = ProcessingDialog()

        pinView = view.findViewById(R.id.pin)
        pinInput = view.findViewById(R.id.pin_input)
        cta = view.findViewById(R.id.cta)

        // Trims whitespace first, so a PIN of only spaces counts as empty and is never sent.
        cta.setOnClickListener {
            val pin = pinView.text.toString().trim()
            if (validatePin(pin)) {
                viewModel.dispatch(VerifyPinAction.Verify(pin))
            }
        }

        pinInput.removeErrorOnChange()

        val factory = VerifyPinViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(VerifyPinViewModel::class.java)
        // Null states and states before initialization are skipped, so the button keeps its layout
        // default until an initialized state arrives.
        viewModel.observeState(viewLifecycleOwner) {
            if (it?.isInitialized == true) {
                applyState(it)
            }
        }

        // Attached only after the view model is assigned above, because it takes that view model
        // as an argument.
        processingDialog.attach(this, viewModel)

        addSubscription(viewModel.subscribe(this::processEvents))

        (screen as? VerifyPinPath)?.let {
            // Dispatched last, so the state observer and event subscription are already
            // registered. Any other screen type sends no Initialize at all.
            viewModel.dispatch(VerifyPinAction.Initialize(it.getToken()))
        }
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is VerifyPinEvent.OpenCreatePassword -> {
                screen?.pushTo(CreatePasswordPath(event.token, false))
            }
        }
    }

    private fun applyState(data: VerifyPinState) {
        if (data.isInProgress) {

        }

        // The button stays disabled while a request is in progress, so repeated taps cannot
        // dispatch Verify again.
        cta.isEnabled = !data.isInProgress
    }

    private fun validatePin(pin: String): Boolean {
        if (pin.isEmpty()) {
            pinInput.setErrorText(resourceText(R.string.reset_password_empty_pin_error))
            return false
        }

        return true
    }

    /**
     * Always returns false, so back never pops directly. It shows a confirmation dialog for the
     * current screen instead.
     */
    override fun isPopEnabled(): Boolean {
        BackDialogs.showBackConfirmDialog(requireContext(), screen)
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the processing dialog along with the view, so it is not left showing after the
        // view is gone.
        processingDialog.dismiss()
    }
}
