/*
 * Builds platform intents for sharing, email, calendar events, settings screens and web pages, and
 * launches them from any Context. Most go through showIntentChooser, which wraps the intent in a
 * chooser and adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity or newTask is set.
 * The settings openers and openPlaystore skip the chooser and start only when canStartIntent finds
 * a handler. Otherwise they do nothing. Note sharing runs shareNote, then sendNoteText to compose
 * the text, then showIntentChooser.
 */
package com.obnelor.reflog.datetime

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.provider.Settings
import androidx.core.content.FileProvider
import app.ui.util.UiText
import app.ui.util.textToString
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.features.checklist.Checklist2
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.note.Note2
import com.xiayihui.tools.R
import java.io.File

/**
 * Opens a calendar editor prefilled with the note's title and description as a timed event. The
 * start time is set only when both the timestamp and its dateTime are present.
 */
fun Context.addToCalendar(note: Note2) {
    val intent = Intent(Intent.ACTION_EDIT)
    intent.type = "vnd.android.cursor.item/event"
    intent.putExtra(CalendarContract.Events.TITLE, note.title)
    intent.putExtra(CalendarContract.Events.DESCRIPTION, note.description)
    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)

    // toEpochSecond() gives the start in seconds
    note.timestamp?.dateTime?.let {
        // CalendarContract expects milliseconds, so 1,000 seconds becomes 1,000,000 here.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it.toEpochSecond() * 1000)
    }

    showIntentChooser(intent, getString(R.string.add_to_calendar_via))
}

fun Context.canStartIntent(intent: Intent): Boolean {
    return intent.resolveActivity(packageManager) != null
}

/**
 * Shares a file through a content URI. The authority must match a FileProvider the app declares,
 * and the file must lie under its configured paths, or getUriForFile throws
 * IllegalArgumentException.
 */
fun Context.exportFile(message: UiText, file: File, mimeType: String, filename: String) {
    val uri = FileProvider.getUriForFile(
        this,
        "com.obnelor.reflog.provider",
        file)

    // The read grant lets the receiving app open the content URI without a storage permission of
    // its own.
    val share = Intent(Intent.ACTION_SEND)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_TITLE, filename) // this is for the chooser
        .setType(mimeType)

    showIntentChooser(share, message.textToString(this))
}

fun Context.mailTo(emails: Array<String>, body: String, chooserTitle: String) {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.type = "text/plain"
    // Setting data clears the type set just above, so the intent matches on the mailto: scheme
    // alone, which limits the chooser to email apps.
    intent.data = Uri.parse("mailto:")
    intent.putExtra(Intent.EXTRA_EMAIL, emails)
    intent.putExtra(Intent.EXTRA_TEXT, body)

    showIntentChooser(intent, chooserTitle)
}

/**
 * Opens this app's system details page, the same intent openPermissionSettings builds. The
 * analytics event is tracked even when nothing could be opened.
 */
fun Context.openBatterySettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.parse("package:$packageName")

    intent.putExtra("app_package", packageName)
    intent.putExtra("app_uid", applicationInfo.uid)
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

    if (canStartIntent(intent)) {
        startActivity(intent)
    }

    Analytics.track(AnalyticsEvent2.AppUpdateTracker.batterySettingsOpened())
}

/**
 * Views an existing event by CalendarContract.CONTENT_URI plus events/<eventId>, so id 42 ends in
 * events/42. startAt, in milliseconds, goes in as the begin-time extra. With newTask the flag is
 * set on both this intent and the chooser.
 */
fun Context.openCalendarEventDetails(eventId: Long, startAt: Long, newTask: Boolean = false) {
    val calUri = CalendarContract.Events.CONTENT_URI
    val uri = CalendarContract.CONTENT_URI.buildUpon()
        .appendPath("events")
        .appendEncodedPath(eventId.toString())
        .build()

    val intent = Intent(Intent.ACTION_VIEW)
        .setData(uri)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startAt)

    if (newTask) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    showIntentChooser(intent, getString(R.string.add_to_calendar_via), newTask)
}

fun Context.openLink(link: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
    showIntentChooser(intent, getString(R.string.generic_open_via))
}

/**
 * Opens one notification channel's settings page. Where no activity handles this action, nothing
 * opens, but the analytics event is still sent.
 */
fun Context.openNotificationSettings(channelId: String) {
    val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)

    if (canStartIntent(intent)) {
        startActivity(intent)
    }

    Analytics.track(AnalyticsEvent2.AppUpdateTracker.notificationSettingsOpened())
}

fun Context.openPermissionSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.parse("package:$packageName")

    intent.putExtra("app_package", packageName)
    intent.putExtra("app_uid", applicationInfo.uid)
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

    if (canStartIntent(intent)) {
        startActivity(intent)
    }
}

/**
 * Starts the page directly without a chooser. FLAG_ACTIVITY_NEW_TASK lets it launch from a
 * non-Activity context.
 */
fun Context.openPlaystore() {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obnelor.reflog"))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

    if (canStartIntent(intent)) {
        startActivity(intent)
    }
}

fun Context.openPrivacyPolicy() {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://exampleapp.example/privacy/policy.txt"))

    showIntentChooser(intent, getString(R.string.generic_open_via))
}

fun Context.openTranslationsPage() {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://exampleapp.example/translations"))
    showIntentChooser(intent, getString(R.string.generic_open_via))
}

fun Context.openUserGuide() {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://reddit.com/r/exampleapp/wiki/user_guide"))
    showIntentChooser(intent, getString(R.string.generic_open_via))
}

/**
 * Leading blank lines leave room for the user's text above the separator, followed by device and
 * app version details.
 */
fun Context.reportBug() {
    val body = "\n\n\n\n\n--------\nThis data will help us figure out the issue.\n\n${DiagnosticInfo.getDeviceInfo()}\n\n${DiagnosticInfo.getAppVersion()}"

    mailTo(arrayOf("support@exampleapp.example"), body, getString(R.string.generic_share_via))
}

fun Context.shareApp() {
    val link = "http://bit.ly/exampleapp"
    val message = getString(R.string.share_app_content_2, link)

    shareMessage(message)
}

/**
 * Composes the title, then the description after a blank line if it is not blank, then one line
 * per checklist item with a leading space. For title Trip, an empty description and one item, the
 * result is Trip, a blank line, then a space and the formatted item.
 */
private fun sendNoteText(context: Context, title: String, description: String, checklist: Checklist2?) {
    val finalMessage = StringBuilder()
    finalMessage.append(title)

    if (description.isNotBlank()) {
        finalMessage.append("\n\n")
        finalMessage.append(description)
    }

    // asNonEmptyList drops the whole section for a null or empty checklist, so no stray blank
    // lines are added.
    checklist?.items()?.asNonEmptyList()?.let {
        finalMessage.append("\n\n")
        it.forEach { item ->
            finalMessage.append(" ")
            finalMessage.append(ChecklistFormatter.format(item))
            finalMessage.append("\n")
        }
    }

    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    // trim strips the newline left after the last item, plus any other outer whitespace.
    intent.putExtra(Intent.EXTRA_TEXT, finalMessage.trim())

    context.showIntentChooser(intent, context.getString(R.string.generic_share_via))
}

fun Context.shareMessage(message: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.putExtra(Intent.EXTRA_TEXT, message)
    intent.type = "text/plain"
    showIntentChooser(intent, getString(R.string.generic_share_via))
}

fun Context.shareNote(note: Note2, checklist: Checklist2?) {
    sendNoteText(this, note.title, note.description, checklist)
}

/**
 * newTask forces FLAG_ACTIVITY_NEW_TASK even from an Activity. The or keeps whatever flags the
 * chooser intent already carries.
 */
fun Context.showIntentChooser(intent: Intent, title: String, newTask: Boolean = false) {
    val chooserIntent = Intent.createChooser(intent, title)
    // Outside an activity the chooser must start in a new task
    if (newTask || this !is Activity) {
        chooserIntent.flags = chooserIntent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    startActivity(chooserIntent)
}
