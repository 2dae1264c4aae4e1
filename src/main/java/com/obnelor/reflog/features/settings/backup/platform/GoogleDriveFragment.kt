/*
 * Shows the Google Drive backup screen and turns taps and view-model output into UI changes and
 * background sync work. The fragment gets a GDriveSyncViewModel from GDriveViewModelFactory, keeps
 * its login provider, and dispatches InitAction before observing state. bindAccount renders each
 * initialized GoogleDriveAccount state. DriveSyncEvent items from the event queue go to
 * handleEvent, which starts or cancels sync, shows the logout dialog or shows a completion
 * snackbar. Starting a sync both launches GoogleDriveSyncService and enqueues
 * GoogleDriveSyncWorker, while cancelling only cancels the worker.
 */
package com.obnelor.reflog.features.settings.backup.platform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.datetime.describeTimeSince
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.features.settings.backup.service.GoogleDriveSyncService
import com.obnelor.reflog.features.settings.backup.workmanager.GoogleDriveSyncWorker
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.widgets.dialog.DialogStyle
import com.obnelor.reflog.widgets.dialog.showDialog
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.xiayihui.tools.R
import app.ui.util.show
import app.ui.util.updateTagProperty
import org.threeten.bp.ZonedDateTime

class GoogleDriveFragment: BaseFragment() {

    /**
     * Set in onCreateView; handleEvent and bindAccount look up views through it, so they must not
     * run before the view is inflated.
     */
    private lateinit var root: View

    private lateinit var loginProvider: GoogleLoginProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.google_drive_sign_in_fragment_layout, container, false)
            .apply {
                root = this
            }
    }

    /**
     * Assigned in onViewCreated; the dialogs, click listeners and onActivityResult all dispatch
     * through it, so none of them may run earlier.
     */
    private lateinit var viewModel: GDriveSyncViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.ScreenTracker.track(this)

        // Scoped to this fragment, so a re-created view gets the same view model instance.
        viewModel = ViewModelProvider(this, GDriveViewModelFactory())
                .get(GDriveSyncViewModel::class.java)

        // Kept so the sign-in button set up in bindAccount can call signIn without going back to
        // the view model.
        loginProvider = viewModel.loginProvider

        // States with initialized false are skipped below, so nothing is bound until the view
        // model reports that InitAction has finished.
        viewModel.dispatch(GoogleDriveAction.InitAction)

        viewModel.observeState(viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                bindAccount(state)
            }
        }

        // The queue can carry other TransientEvent types, and only DriveSyncEvent is handled; the
        // subscription is passed to addSubscription.
        addSubscription(viewModel.getEventQueue().subscribe { event ->
            if (event is DriveSyncEvent) {
                handleEvent(event)
            }
        })

        // Manual sync records analytics, dispatches SyncAction, then starts the service and worker
        // directly, without waiting for a SyncRequested event.
        view.findViewById<View>(R.id.sync_cta).setOnClickListener {
            Analytics.track(AnalyticsEvent2.AppUpdateTracker.backupPlatformSelected(BackupPlatform.GOOGLE_DRIVE))
            viewModel.dispatch(GoogleDriveAction.SyncAction)
            startSync()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only request code 124 is forwarded, and ActivityResultAction carries no payload;
        // resultCode and data are only logged here, and other codes go straight to super.
        if (requestCode == 124) {
            logDebug { "result code: $resultCode" }
            logDebug { "data: $data, ${data?.extras}" }

            viewModel.dispatch(GoogleDriveAction.ActivityResultAction)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getTitle(context: Context) = context.getString(R.string.gdrive_backup_screen_title)

    override fun getScreenName() = "backup google drive"

    /**
     * The dialog cannot be cancelled, so the user must pick a button: the negative button
     * dispatches LogoutAction and the positive button dispatches ConfirmLogoutAction, and each
     * also dismisses the dialog.
     */
    private fun showLogoutDialog(email: String) {

        MaterialAlertDialogBuilder(requireContext(), R.style.DialogTheme)
            .setTitle(R.string.cloud_backup_confirm_dialog_title)
            .setMessage(requireContext().getString(R.string.cloud_backup_confirm_dialog_message, email))
            .setNegativeButton(R.string.cloud_backup_confirm_dialog_logout_cta) { d, _ ->
                viewModel.dispatch(GoogleDriveAction.LogoutAction)
                d.dismiss()
            }
            .setPositiveButton(R.string.cloud_backup_confirm_dialog_confirm_cta) { d, _ ->
                d.dismiss()
                viewModel.dispatch(GoogleDriveAction.ConfirmLogoutAction)
            }
            .setCancelable(false)
            .show()
    }

    private fun handleEvent(event: DriveSyncEvent) {
        when (event) {
            DriveSyncEvent.SyncCancelled -> {
                cancelSync()
            }
            DriveSyncEvent.SyncRequested -> {
                startSync()
            }
            is DriveSyncEvent.SyncConfirmation -> {
                // The email in the event fills the confirmation message.
                showLogoutDialog(event.email)
            }
            DriveSyncEvent.SyncCompleted -> {
                root.showSnackbarRes(R.string.gdrive_sync_completed)
            }
        }
    }

    /**
     * Runs for every initialized state, so it sets each view's visibility, text and listeners from
     * the state alone, replacing the click listeners each time.
     */
    private fun bindAccount(state: GoogleDriveAccount) {
        root.findViewById<View>(R.id.signin_cta).apply {
            // loggedIn switches sign-in and sign-out; for example, loggedIn false shows signin_cta
            // and sync_info and hides signout_cta and sync_cta.
            show(!state.loggedIn)
            setOnClickListener {
                loginProvider.signIn(this@GoogleDriveFragment)
            }
        }

        root.findViewById<View>(R.id.signout_cta).apply {
            show(state.loggedIn)
            setOnClickListener {
                // Sign-out goes through a destructive-style dialog whose callback dispatches
                // LogoutAction.
                requireContext().showDialog(DialogStyle.DESTRUCTIVE) {
                    viewModel.dispatch(GoogleDriveAction.LogoutAction)
                }
            }
        }

        root.findViewById<ImageView>(R.id.sync_status).apply {
            show(true)
            setImageResource(if (state.loggedIn) R.drawable.ic_cloud_done_black_24dp else R.drawable.ic_cloud_off_black_24dp)
        }

        root.findViewById<View>(R.id.sync_progress).apply {
            show(state.syncInProgress)
        }

        root.findViewById<TextView>(R.id.sync_user).apply {
            // Hidden for a blank email, such as the default empty one, although the text is still
            // formatted.
            show(state.email.isNotBlank())
            text = requireContext().getString(R.string.gdrive_syncing_to, state.email)
        }

        root.findViewById<TextView>(R.id.sync_last_check).apply {
            show(state.lastSynced != null)
            // When lastSynced is null, the string gets an empty description but the view is
            // hidden; otherwise the elapsed time is measured from lastSynced to now.
            val lastSync = state.lastSynced?.let { describeTimeSince(ZonedDateTime.now(), requireContext(), it) } ?: ""
            text = requireContext().getString(R.string.gdrive_latest_backup, lastSync)
        }

        root.findViewById<View>(R.id.sync_info).apply {
            show(!state.loggedIn)
        }


        root.findViewById<View>(R.id.sync_cta).apply {
            // The manual sync button needs both loggedIn and showManualSync.
            show(state.loggedIn && state.showManualSync)
        }

        root.findViewById<TextView>(R.id.feature_info).apply {
            // The text follows UserSessionStore's signed-in flag rather than state.loggedIn, and a
            // null newValue counts as signed out.
            updateTagProperty("logged_in", UserSessionStore.getInstance().isSignedIn()) { view: TextView, _: Boolean?, newValue: Boolean? ->
                val info = if (newValue == true) {
                    R.string.google_drive_user_logged_in_info
                } else {
                    R.string.cloud_backup_deprecated_feature_info
                }
                view.setText(info)
            }
        }
    }

    /**
     * Each call both starts GoogleDriveSyncService and enqueues a worker sync.
     */
    private fun startSync() {
        requireContext().apply {
            startService(Intent(this, GoogleDriveSyncService::class.java))
            GoogleDriveSyncWorker.enqueueSync(this)
        }
    }

    /**
     * Only the worker sync is cancelled here; the service started by startSync is not stopped.
     */
    private fun cancelSync() {
        requireContext().apply {
            GoogleDriveSyncWorker.cancelSync(this)
        }
    }

}
