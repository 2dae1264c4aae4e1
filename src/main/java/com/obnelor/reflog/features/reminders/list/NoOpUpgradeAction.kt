/*
 * No-argument callback that does nothing; ReminderListController's default upgrade action.
 */
package com.obnelor.reflog.features.reminders.list

object NoOpUpgradeAction: () -> Unit {
    override fun invoke() { }
}
