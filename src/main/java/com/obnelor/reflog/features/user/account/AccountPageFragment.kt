package com.obnelor.reflog.features.user.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.util.findView
import app.ui.util.show
import app.ui.util.textToString
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.experiment.ExperimentFeature
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.features.user.LogOutDialog
import com.obnelor.reflog.features.user.account.delete.DeleteAccountPath
import com.obnelor.reflog.features.user.account.verify.VerificationMethod
import com.obnelor.reflog.features.user.account.verify.VerificationMethodPicker
import com.obnelor.reflog.features.user.account.verify.VerificationMethodResolver
import com.obnelor.reflog.features.user.account.verify.VerificationPath
import com.obnelor.reflog.features.user.password.create.CreatePasswordPath
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.widgets.dialog.DialogHelper
import com.obnelor.reflog.widgets.dialog.DialogStyle
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import kotlinx.coroutines.launch

/**
 * Account screen. The change-password and delete buttons depend on the latest state and on the
 * delete experiment flag.
 */
class AccountPageFragment : BaseFragment() {

    private lateinit var referralCodeContainer: ReferralCodeView
    private lateinit var entitlementContainer: EntitlementBanner

    private var deleteEnabled: Boolean = false
    /**
     * Null until the first initialized state arrives. The verification chooser reads the current
     * method from here.
     */
    private var accountState: AccountState? = null

    private fun confirmLogOut() {
        LogOutDialog.confirm(this) { value ->
            if (value) {
                // The screen may already be gone by the time the dialog answers, so going back is
                // skipped then.
                val screen = screen ?: return@confirm
                screen.goBack()
            }
        }
    }

    private fun processEvents(event: TransientEvent) {
        when(event) {
            is AccountTransientEvent.LoggedOut -> {
                screen?.goBack()
            }
            is UndoEvent -> {
                view?.apply {
                    showSnackbar(this, event.message.textToString(requireContext()))
                }
            }
        }
    }

    private fun bindAccountState(state: AccountState) {
        // Stored before the view check so later button clicks still see the newest state even
        // while the view is gone.
        accountState = state
        val view = view ?: return

        view.findView<TextView>(R.id.account_email).text = state.email

        referralCodeContainer.bind(state.referral)

        val orderManager = OrderManager.getInstance()
        // A negative entitlement level is passed on as null. Orders on this device while the
        // account has no entitlement are orders not yet assigned to it.
        entitlementContainer.showEntitlement(orderManager.getEntitlement().nonNegativeOrNull(), orderManager.getOrderCount() > 0)

        // A null method becomes -1, so both buttons stay hidden. Only a positive method shows
        // them.
        val verificationMethod = state.verificationMethod ?: -1

        view.findViewById<View>(R.id.change_password_cta).show(verificationMethod > 0)
        // Delete needs a positive method and the experiment flag, which is set earlier in
        // onViewCreated.
        view.findViewById<View>(R.id.delete_cta).show(verificationMethod > 0 && deleteEnabled)
    }

    private fun showVerificationChooser(currentMethod: Int?, onSelect: (VerificationMethod) -> Unit) {
        val method = VerificationMethodResolver.availableFor(currentMethod)

        // With no available methods no picker appears and the click does nothing.
        if (method.isEmpty()) {
            return
        }

        VerificationMethodPicker.show(requireContext(), method) { type ->
            onSelect(type)
        }
    }

    private fun startChangePassword() {
        showVerificationChooser(accountState?.verificationMethod) { method ->
            when(method) {
                VerificationMethod.PASSWORD -> screen?.pushTo(CreatePasswordPath(null, true))
                VerificationMethod.EMAIL_PIN -> screen?.pushTo(VerificationPath(AccountAction.CHANGE_PASSWORD))
            }
        }
    }

    private fun startDeleteAccount() {
        showVerificationChooser(accountState?.verificationMethod) { method ->
            when(method) {
                VerificationMethod.PASSWORD -> screen?.pushTo(DeleteAccountPath(null))
                VerificationMethod.EMAIL_PIN -> screen?.pushTo(VerificationPath(AccountAction.DELETE_ACCOUNT))
            }
        }
    }

    private suspend fun askConfirmation(): Boolean {
        return DialogHelper.confirm(requireContext(), DialogStyle.DEFAULT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.bindScreenTracker(this@AccountPageFragment)

        referralCodeContainer = ReferralCodeView(requireContext(), view.findViewById(R.id.referral_code_container))
        entitlementContainer = EntitlementBanner(requireContext(), view.findViewById(R.id.entitlement_container)) { entitled ->
            screen?.pushTo(PurchaseRouter.createScreen())
        }

        view.findViewById<View>(R.id.log_out_cta).setOnClickListener {
            confirmLogOut()
        }

        view.findViewById<View>(R.id.delete_cta).setOnClickListener {
            // The confirmation dialog suspends, so it runs in a coroutine. The method chooser
            // opens only after the user confirms.
            launch {
                if (askConfirmation()) {
                    startDeleteAccount()
                }
            }
        }

        view.findViewById<View>(R.id.change_password_cta).setOnClickListener {
            startChangePassword()
        }

        val deleteAccountExperiment = ExperimentManager.getInstance().getFeatureValue(ExperimentFeature.DELETE_ACCOUNT)
        // Only the exact value 1L turns delete on. Any other value leaves it off. This is set
        // before state observation starts because bindAccountState reads it.
        deleteEnabled = deleteAccountExperiment == 1L

        val viewModel = ViewModelProvider(this, AccountViewModelFactory()).get(AccountViewModel::class.java)

        addSubscription(viewModel.subscribe { event ->
            processEvents(event)
        })

        viewModel.observeState(viewLifecycleOwner) { state ->
            if (state?.initialized == true) {
                bindAccountState(state)
            }
        }

        viewModel.dispatch(AccountNavigationEvent.Dismiss)
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.account_page_screen_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_page_screen_layout, container, false)
    }

    override fun getScreenName() = "account page"
}
