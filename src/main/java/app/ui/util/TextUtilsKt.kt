/*
 * Converts UiText values, which hold either literal text or a string resource id, into strings and
 * sets them on TextViews. Also turns empty strings into null, rewrites {name}…{end_name} blocks
 * and parses HTML. Most of the functions are aliases or @JvmName wrappers that lead back to
 * Context.getString(UiText).
 */
@file:JvmName("TextUtilsKt")

package app.ui.util

import android.content.Context
import android.os.Build
import android.text.Html
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * Only the empty string becomes null; whitespace such as " " is returned as is.
 */
fun String.emptyAsNull(): String? {
    if (this.isEmpty()) {
        return null
    }
    return this
}

@JvmName("emptyAsNullOf")
fun emptyAsNull(text: String): String? = text.emptyAsNull()

fun Context.getString(text: UiText): String = when (text) {
    is UiText.Literal -> text.value.toString()
    is UiText.Resource -> getString(text.id)
}

/**
 * For "a {b}x{end_b} c" with block "b", the function returns "a " + replace("x") + " c". Matching
 * is lazy, so each block is replaced on its own. Content must be non-empty and on one line. The
 * block name goes into the regex unescaped, and the input is returned unchanged when nothing
 * matches.
 */
fun String.replaceBlock(block: String, replace: (String) -> String): String {
    val regex = Regex("\\{$block\\}(.+?)\\{end_$block\\}")
    val match = regex.find(this) ?: return this

    return regex.replace(this) { replace(it.groupValues[1]) }
}

fun TextView.setText(text: UiText) {
    setText(context.getString(text))
}

fun resourceText(@StringRes id: Int): UiText = UiText.Resource(id)

fun literalText(text: CharSequence): UiText = UiText.Literal(text)

/**
 * The flag overload exists from API 24; older versions use the single-argument form.
 */
fun String.toHtml(): CharSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
else Html.fromHtml(this)

fun UiText.toString(context: Context): String {
    return context.getString(this)
}

@JvmName("resourceTextOf")
fun @receiver:StringRes Int.resourceText(): UiText = resourceText(this)

@JvmName("literalTextOf")
fun CharSequence.literalText(): UiText = literalText(this)

fun UiText.textToString(context: Context): String = context.getString(this)

@JvmName("textToStringOf")
fun textToString(text: UiText, context: Context): String = context.getString(text)

fun Context.resolveText(text: UiText): String = getString(text)

@JvmName("resolveTextOf")
fun resolveText(context: Context, text: UiText): String = context.getString(text)

fun TextView.setUiText(text: UiText) {
    setText(text)
}
