/*
 * Builds the message, remaining-quota percentage, label and bar color that a free user sees for a
 * limited feature. forEntity is the entry point: while a free trial is active it shows trial days
 * left, whatever the entity. Otherwise it sends the entity's count to a per-entity builder.
 * createQuotaContent turns a used count into a remaining percentage and label, and createContent
 * picks the color from that percentage.
 */
package com.obnelor.reflog.features.purchases.widgets

import android.content.Context
import app.ui.util.ColorUtils
import app.ui.util.UiText
import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.xiayihui.tools.R

data class FreeQuotaContent(
    val message: UiText,
    val progress: Int,
    val progressText: String,
    val progressColor: Int
) {
    companion object {
        enum class QuotaEntity {
            TASK_REMINDER,
            REPEATING_TASK,
            BOARD,
            REPEATING_REMINDER
        }

        /**
         * The trial check comes before the entity switch, so during a trial the entity and count
         * are ignored.
         */
        fun forEntity(context: Context, freemiumMessageHelper: FreemiumMessageHelper, entity: QuotaEntity, count: Int): FreeQuotaContent {
            if (freemiumMessageHelper.isFreeTrialActive()) {
                // Falls back to the full 15-day trial when the remaining days are unknown
                val daysLeft = freemiumMessageHelper.trialDaysLeft() ?: 15
                // The trial length passed here is 15, the same as freeTrialContent's default, so
                // progress is the share of 15 days left.
                return freeTrialContent(context, daysLeft, 15)
            }

            return when(entity) {
                QuotaEntity.TASK_REMINDER -> taskReminderContent(context, count)
                QuotaEntity.BOARD -> boardContent(context, count)
                QuotaEntity.REPEATING_REMINDER -> repeatingRemindersContent(context, count)
                QuotaEntity.REPEATING_TASK -> repeatingTasksContent(context, count)
            }
        }

        private fun taskReminderContent(
            context: Context,
            count: Int
        ): FreeQuotaContent {
            // Task reminders use a fixed step scale rather than a max: 0 used gives 100, 1 gives
            // 50, and 2 or more gives 0. Anything at 0 or 50 is above or below the 40 cut in
            // createContent accordingly, so 2+ turns the bar the error color.
            val progress = when {
                count <= 0 -> 100
                count == 1 -> 50
                else -> 0
            }
            return createContent(
                context,
                resourceText(R.string.note_reminder_add_on_dialog_title_2),
                progress,
                "⭐"
            )
        }

        private fun boardContent(
            context: Context,
            count: Int
        ): FreeQuotaContent {
            // Boards, repeating reminders and repeating tasks all use a limit of 3. The same value
            // fills the message's placeholder, so the text and the math agree.
            val max = 3
            return createQuotaContent(
                context,
                literalText(context.getString(R.string.free_quota_board, max)),
                max,
                count
            )
        }

        private fun repeatingRemindersContent(
            context: Context,
            count: Int
        ): FreeQuotaContent {
            val max = 3
            return createQuotaContent(
                context,
                literalText(context.getString(R.string.free_quota_repeating_reminders, max)),
                max,
                count
            )
        }

        private fun repeatingTasksContent(
            context: Context,
            count: Int
        ): FreeQuotaContent {
            val max = 3
            return createQuotaContent(
                context,
                literalText(context.getString(R.string.free_quota_repeating_tasks, max)),
                max,
                count
            )
        }

        fun freeTrialContent(
            context: Context,
            daysLeft: Int,
            totalDays: Int = 15
        ): FreeQuotaContent {
            // A zero or negative day count switches to the trial-ended message instead of a
            // countdown.
            val msg = if (daysLeft <= 0) {
                context.getString(R.string.feature_guard_dialog_free_trial_ended)
            } else {
                context.getString(R.string.free_trial_ends_in_x_days, daysLeft)
            }
            // Negative days are clamped to 0 before dividing. Float division keeps fractions, so 6
            // days of 15 gives 0.4, which becomes 40.
            val progress = maxOf(daysLeft, 0).toFloat() / totalDays
            return createContent(
                context,
                literalText(msg),
                (progress * 100).toInt(),
                "${maxOf(daysLeft, 0)}"
            )
        }

        private fun createContent(context: Context, message: UiText, progress: Int, progressText: String): FreeQuotaContent {
            // The cut is strict: 40 or more gets colorSecondary, 39 or less gets colorError. For
            // example, 2 of 3 used gives 33, which is the error color.
            val color = ColorUtils.resolveColor(context, if (progress < 40) R.attr.colorError else R.attr.colorSecondary)
            return FreeQuotaContent(
                message = message,
                progress = progress,
                progressText = progressText,
                progressColor = color
            )
        }

        private fun createQuotaContent(context: Context, message: UiText, max: Int, current: Int): FreeQuotaContent {
            // Integer division truncates: with max 3 and 1 used, (2*100)/3 = 66. With 0 used it
            // gives 100.
            val progress = ((max - current) * 100) / max
            // The label is the count left, clamped so it never shows below 0.
            val progressText = "${maxOf(max - current, 0)}"
            return createContent(
                context,
                message,
                progress,
                progressText
            )
        }
    }
}
