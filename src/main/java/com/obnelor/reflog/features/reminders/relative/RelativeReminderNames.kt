/*
 * Top-level aliases that forward to RelativeReminder's own helpers. Several names resolve a
 * reminder's time from a base time, others give its pattern string or a display phrase. None adds
 * logic of its own, so each returns exactly what the helper it calls returns.
 */
package com.obnelor.reflog.features.reminders.relative

import android.content.Context
import org.threeten.bp.ZonedDateTime

// The names other code calls the relative reminder helpers by.

fun RelativeReminder.resolveTimestamp(baseTime: ZonedDateTime): ZonedDateTime = getReminderTime(baseTime)

fun RelativeReminder.relativeTimeString(): String = toRelativePattern()

fun resolveRelativeTime(reminder: RelativeReminder, baseTime: ZonedDateTime): ZonedDateTime = reminder.getReminderTime(baseTime)

fun resolveTime(reminder: RelativeReminder, baseTime: ZonedDateTime): ZonedDateTime = reminder.getReminderTime(baseTime)

fun timeOf(reminder: RelativeReminder, baseTime: ZonedDateTime): ZonedDateTime = reminder.getReminderTime(baseTime)

fun patternOf(reminder: RelativeReminder): String = reminder.toRelativePattern()

fun toText(reminder: RelativeReminder): String = reminder.toRelativePattern()

fun RelativeReminder.serializeReminder(): String = toRelativePattern()

/**
 * The result is a Set, so reminders that produce the same pattern collapse into one string.
 */
fun Set<RelativeReminder>.toRelativeReminders(): Set<String> = toPatterns()

/**
 * baseTime may be null. It and withDate are handed to toPhrase unchanged.
 */
fun labelOf(reminder: RelativeReminder, context: Context, baseTime: ZonedDateTime?, withDate: Boolean): String =
    reminder.toPhrase(context, baseTime, withDate)

fun formatRelative(reminder: RelativeReminder, context: Context): String = reminder.toSimplePhrase(context)

fun reminderText(reminder: RelativeReminder, context: Context): String = reminder.toSimplePhrase(context)

/**
 * withPrefix keeps the on-the-day label after the time of day.
 */
fun RelativeReminder.formatReminder(context: Context, withPrefix: Boolean): String =
    ReminderPhrases.relativePhrase(context, relation, minutes.toInt(), withPrefix)
