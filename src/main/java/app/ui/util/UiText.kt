package app.ui.util

import androidx.annotation.StringRes

/**
 * Text that is either given as is or named by a string resource, resolved against a Context when
 * shown (see getString/textToString).
 */
sealed class UiText {
    data class Literal(val value: CharSequence) : UiText()

    data class Resource(@StringRes val id: Int) : UiText()
}
