/*
 * Groups the string resources and cancelability that DialogHelper turns into a dialog. The
 * companion holds the shared styles, several of which are the same instance under more than one
 * name. Kinds is a subclass whose instances also expose the Delete and Discard styles as
 * properties.
 */
package com.obnelor.reflog.widgets.dialogs

import androidx.annotation.StringRes
import com.xiayihui.tools.R

/**
 * Texts of a two-button confirmation dialog. A 0 resource leaves that part out (no title, no
 * message, no negative button). A non-cancelable style can only be left through its buttons.
 */
open class DialogStyle(
    @StringRes val title: Int,
    @StringRes val message: Int,
    @StringRes val positive: Int,
    @StringRes val negative: Int = R.string.ui_dialog_cancel,
    val cancelable: Boolean = true,
) {

    /**
     * Passes only three texts, so every Kinds has a cancel negative button and is cancelable.
     */
    class Kinds(@StringRes title: Int, @StringRes message: Int, @StringRes positive: Int) :
        DialogStyle(title, message, positive) {
        /**
         * These return the shared companion styles, not this instance's own texts.
         */
        val DELETE: DialogStyle get() = Delete
        val DISCARD: DialogStyle get() = Discard
    }

    companion object {
        /**
         * A message of 0 means the dialog shows only a title and buttons.
         */
        @JvmField
        val DEFAULT = DialogStyle(R.string.ui_dialog_confirm_title, 0, R.string.ui_dialog_ok)

        @JvmField
        val Delete = DialogStyle(R.string.ui_dialog_delete_title, R.string.ui_dialog_delete_message, R.string.ui_dialog_delete)

        @JvmField
        val Discard = DialogStyle(R.string.ui_dialog_discard_title, R.string.ui_dialog_discard_message, R.string.ui_dialog_discard)

        /**
         * The same instance as Discard, so the two compare equal by reference.
         */
        @JvmField
        val DiscardChanges = Discard

        /**
         * Has no message, only the title and a delete button.
         */
        @JvmField
        val DeleteChecklistItem = DialogStyle(R.string.ui_dialog_delete_item_title, 0, R.string.ui_dialog_delete)

        @JvmField
        val DeleteBookmark = DialogStyle(R.string.ui_dialog_delete_bookmark_title, R.string.ui_dialog_delete_message, R.string.ui_dialog_delete)

        @JvmField
        val DisconnectCalendar = DialogStyle(R.string.ui_dialog_disconnect_calendar_title, R.string.ui_dialog_disconnect_calendar_message, R.string.ui_dialog_disconnect)

        /**
         * Its negative button reads "later" instead of cancel, and the dialog can be cancelled.
         */
        @JvmField
        val AppUpdate = DialogStyle(R.string.ui_dialog_update_title, R.string.ui_dialog_update_message, R.string.ui_dialog_update, R.string.ui_dialog_later)

        /**
         * A negative of 0 with cancelable false leaves the update button as the only way out.
         */
        @JvmField
        val ForcedAppUpdate = DialogStyle(R.string.ui_dialog_forced_update_title, R.string.ui_dialog_forced_update_message, R.string.ui_dialog_update, 0, cancelable = false)

        /**
         * Back and outside taps are ignored, but the "later" button still closes it.
         */
        @JvmField
        val forcedLogout = DialogStyle(R.string.ui_dialog_logged_out_title, R.string.ui_dialog_logged_out_message, R.string.ui_dialog_sign_in, R.string.ui_dialog_later, cancelable = false)

        @JvmField
        val Info = DialogStyle(R.string.ui_dialog_discard_title, R.string.ui_dialog_discard_message, R.string.ui_dialog_discard)

        /**
         * A destructive action; also the kinds DELETE and DISCARD.
         */
        @JvmField
        val Destructive = Kinds(R.string.ui_dialog_confirm_title, R.string.ui_dialog_delete_message, R.string.ui_dialog_delete)

        /**
         * The same object as Destructive, typed as DialogStyle, so the Kinds properties are not
         * visible through this name.
         */
        @JvmField
        val DESTRUCTIVE: DialogStyle = Destructive

        /**
         * A Kinds built from the discard texts, so it too exposes DELETE and DISCARD.
         */
        @JvmField
        val Warning = Kinds(R.string.ui_dialog_discard_title, R.string.ui_dialog_discard_message, R.string.ui_dialog_discard)

        /**
         * Another name for the Destructive instance.
         */
        @JvmField
        val DialogStyleKind = Destructive
    }
}
