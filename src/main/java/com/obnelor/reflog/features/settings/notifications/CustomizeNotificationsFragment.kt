/*
 * Shows and edits notification preferences. Each time the screen resumes, it re-reads the system
 * channel statuses and whether the create_task channel is blocked, then dispatches Refresh to the
 * view model. Once a state is loaded, renderState rebinds every toggle and sound row from its
 * options. Each user change goes back as a NotificationEvent carrying a copy of the option with
 * one field changed, so the next state drives the UI again. The fullscreen and quick-add toggles
 * read the channel data cached in onResume, so that caching has to happen before the refreshed
 * state is rendered.
 */
package com.obnelor.reflog.features.settings.notifications

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProvider
import app.ui.util.Debouncer
import app.ui.util.findViewTyped
import app.ui.util.show
import app.ui.util.showChild
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.datetime.isBatteryOptimized
import com.obnelor.reflog.datetime.openNotificationSettings
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.reminders.showBatteryOptimizationBottomSheet
import com.obnelor.reflog.sound.SoundPoolManager
import com.obnelor.reflog.notifications.ChannelStatus
import com.obnelor.reflog.notifications.NotificationChannelManager
import com.obnelor.reflog.notifications.canShowFullScreen
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R

class CustomizeNotificationsFragment: BaseFragment() {
    private lateinit var rootView: ViewGroup
    private lateinit var viewModel: StateViewModel<ScreenState>
    private lateinit var systemDefaultCopy: String
    /**
     * Stays true until the first onResume checks whether the create_task channel is blocked.
     */
    private var createTaskAllowed: Boolean = true
    private lateinit var snackbarDebounce: Debouncer
    /**
     * Created on the first sound-row click and released and cleared in onDestroyView, so a new
     * view gets a new picker.
     */
    private var soundPicker: SoundPicker? = null

    /**
     * Runs for each loaded state; because setOnClickListener replaces the previous listener, each
     * listener copies the option from the most recently rendered state rather than an older one.
     */
    private fun renderState(state: ScreenState) {
        bindPinnedToggle(R.id.reminder_pinned, R.id.reminder_pinned_info, state.reminder)
        bindPinnedToggle(R.id.task_reminder_pinned, R.id.task_reminder_pinned_info, state.taskReminder)
        bindPinnedToggle(R.id.pin_note_pinned, R.id.pin_note_pinned_info, state.pinNote)

        bindDoneToggle(R.id.reminder_done, state.reminder)
        bindDoneToggle(R.id.task_reminder_done, state.taskReminder)
        bindDoneToggle(R.id.pin_note_done, state.pinNote)

        // Only the reminder and task reminder have a fullscreen toggle; pin note has none.
        bindFullscreenToggle(R.id.reminder_fullscreen, state.reminder)
        bindFullscreenToggle(R.id.task_reminder_fullscreen, state.taskReminder)

        bindSoundRow(R.id.reminder_sound_container, R.id.reminder_sound_value, R.id.reminder_sound_info, state.reminder)
        bindSoundRow(R.id.task_reminder_sound_container, R.id.task_reminder_sound_value, R.id.task_reminder_sound_info, state.taskReminder)

        bindSnoozeOption(state.snoozeEnabled)
        bindCreateTaskOption(state.createTaskEnabled)
    }

    private fun bindDoneToggle(@IdRes viewId: Int, option: NotificationOption) {
        val toggle = rootView.findViewById<CompoundButton>(viewId)
        toggle.isChecked = option.done
        toggle.setOnClickListener {
            viewModel.dispatch(NotificationEvent.UpdateOption(option.copy(done = toggle.isChecked)))
        }
    }

    private fun bindFullscreenToggle(@IdRes viewId: Int, option: NotificationOption) {
        // A channel missing from the cached map counts as not allowed, so until onResume fills the
        // map every fullscreen toggle renders unchecked.
        val allowFullscreen = notificationChannels[option.channelId]?.let { it.canShowFullScreen() } ?: false

        val toggle = rootView.findViewById<CompoundButton>(viewId)
        // Example: if option.fullscreen is true but the channel cannot show full screen, the
        // toggle renders unchecked while the stored option keeps fullscreen true.
        toggle.isChecked = allowFullscreen && option.fullscreen
        toggle.setOnClickListener {
            // A click while blocked undoes the check and offers the settings sheet instead of
            // dispatching, so the saved option is left unchanged.
            if (!allowFullscreen) {
                toggle.isChecked = false
                showBlockedSheet(option.channelId)
            } else {
                viewModel.dispatch(NotificationEvent.UpdateOption(option.copy(fullscreen = toggle.isChecked)))
            }
        }
    }

    private fun bindPinnedToggle(@IdRes viewId: Int, @IdRes infoId: Int, option: NotificationOption) {
        val toggle = rootView.findViewById<CompoundButton>(viewId)
        toggle.isChecked = option.pinned
        toggle.setOnClickListener { viewModel.dispatch(NotificationEvent.UpdateOption(option.copy(pinned = toggle.isChecked))) }

        val info = rootView.findViewTyped<View>(infoId)
        // The info view is visible only while the option is pinned.
        info.show(option.pinned)
    }

    private fun bindCreateTaskOption(enabled: Boolean) {
        val toggle = rootView.findViewById<CompoundButton>(R.id.create_task_option)
        toggle.isChecked = enabled && createTaskAllowed
        toggle.setOnClickListener {
            // While the channel is blocked, a click opens the system settings for the create_task
            // channel and dispatches nothing.
            if (!createTaskAllowed) {
                requireContext().openNotificationSettings("create_task")
            } else {
                viewModel.dispatch(NotificationEvent.UpdateQuickAdd(toggle.isChecked))
            }
        }
    }

    private fun bindSnoozeOption(enabled: Boolean) {
        val toggle = rootView.findViewById<CompoundButton>(R.id.snooze_option)
        toggle.isChecked = enabled
        toggle.setOnClickListener {
            viewModel.dispatch(NotificationEvent.UpdateSnooze(toggle.isChecked))
        }
    }

    override fun getScreenName(): String = "customize notifications"

    private fun bindSoundRow(@IdRes containerId: Int, @IdRes valueTextId: Int, @IdRes infoId: Int, option: NotificationOption) {
        val container = rootView.findViewTyped<View>(containerId)
        container.setOnClickListener {
            if (soundPicker == null) {
                soundPicker = SoundPicker(requireContext())
            }

            // The callback copies the option captured at bind time, so the picked sound replaces
            // only the sound field of this row's option.
            soundPicker?.pickSound(option) { sound ->
                viewModel.dispatch(NotificationEvent.UpdateOption(option.copy(sound = sound)))

                // Reload the sound pool so the newly picked sound is used
                withDelay(30) {
                    SoundPoolManager.getSoundManager().reloadSounds()
                }
            }
        }

        val valueText = rootView.findViewTyped<TextView>(valueTextId)
        // A null sound means the system default, shown with the label loaded in onViewCreated.
        val name = option.sound?.label ?: systemDefaultCopy
        valueText.text = name

        // The info child is shown only when a specific sound is set.
        rootView.showChild(infoId, option.sound != null)
    }

    /**
     * Keyed by channel id and replaced as a whole on every onResume.
     */
    private var notificationChannels: Map<String, ChannelStatus> = emptyMap()

    private fun showBlockedSheet(channelId: String) {
        val sheet = BottomSheetFactory.create(requireContext(), R.layout.notification_blocked_content_bottomsheet)
        sheet.findViewById<View>(R.id.settings_cta)?.setOnClickListener {
            sheet.dismiss()
            sheet.context.openNotificationSettings(channelId)
        }
        sheet.show()
    }

    override fun onResume() {
        super.onResume()
        // Channel data is refreshed before Refresh is dispatched, so the render that follows sees
        // the current blocked and fullscreen status, for example after the user comes back from
        // system settings.
        createTaskAllowed = !NotificationChannelManager.isChannelBlocked(requireContext(), "create_task")
        NotificationChannelManager.getChannelStatuses(requireContext())
            .associateBy { it.id }
            .run {
                notificationChannels = this
            }
        viewModel.dispatch(NotificationEvent.Refresh)
        // The view may be null here, hence the safe calls; the battery banner shows only while the
        // app is battery optimized.
        view?.findViewById<View>(R.id.battery_optimization_container)?.show(requireContext().isBatteryOptimized())
    }

    override fun getTitle(context: Context): String = context.getString(R.string.notification_customization_page_title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.bindFragment(this)
        // Must be set before the first render, because bindSoundRow reads it.
        systemDefaultCopy = requireContext().getString(R.string.notification_customization_sound_system_default)
        snackbarDebounce = Debouncer(4000)

        val viewModel = ViewModelProvider(this, NotificationSettingsViewModelFactory())[NotificationSettingsViewModel::class.java]
        // Only non-null, loaded states are rendered, so an unloaded state leaves the views as they
        // were inflated.
        viewModel.observeState(viewLifecycleOwner) { state ->
            if (state != null && state.isLoaded) {
                renderState(state)
            }
        }
        this.viewModel = viewModel

        view.findViewById<View>(R.id.battery_optimization_container).setOnClickListener {
            requireContext().showBatteryOptimizationBottomSheet()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.customize_notifications_layout, container, false) as ViewGroup
        // Every bind method looks up its views through this root.
        rootView = root
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending debounced work and frees the sound picker's resources.
        snackbarDebounce.cancel()
        soundPicker?.release()
        soundPicker = null
    }
}
