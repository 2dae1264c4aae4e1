package com.obnelor.reflog.widgets.onboarding

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import app.ui.util.UiText
import app.ui.util.textToString

/**
 * A card of an onboarding step or a prompt: title, text, an optional image and two buttons (a
 * blank negative text means no negative button). Callers name the parts by two sets of names
 * (body/description, drawable/imageRes, positiveText/button, negativeText/secondaryButton).
 */
class OnboardingCardData(
    val title: UiText,
    body: UiText? = null,
    @DrawableRes drawable: Int? = null,
    positiveText: UiText? = null,
    negativeText: UiText? = null,
    description: UiText? = null,
    @DrawableRes imageRes: Int? = null,
    button: UiText? = null,
    secondaryButton: UiText? = null,
) {
    val body: UiText? = body ?: description
    val drawable: Int? = drawable ?: imageRes
    val positiveText: UiText? = positiveText ?: button
    val negativeText: UiText? = negativeText ?: secondaryButton
}

object OnboardingDialogs {
    /**
     * The callback gets true for the positive button and false for the negative one; closing the
     * card otherwise reports nothing.
     */
    @JvmStatic
    fun show(context: Context, data: OnboardingCardData, callback: (Boolean) -> Unit): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(data.title.textToString(context))
        data.body?.let { builder.setMessage(it.textToString(context)) }
        data.drawable?.takeIf { it != 0 }?.let { res ->
            builder.setView(ImageView(context).apply { setImageResource(res); adjustViewBounds = true })
        }
        val positive = data.positiveText?.textToString(context).orEmpty()
        builder.setPositiveButton(positive.ifBlank { context.getString(android.R.string.ok) }) { _, _ -> callback(true) }
        val negative = data.negativeText?.textToString(context).orEmpty()
        if (negative.isNotBlank()) {
            builder.setNegativeButton(negative) { _, _ -> callback(false) }
        }
        return builder.show()
    }
}
