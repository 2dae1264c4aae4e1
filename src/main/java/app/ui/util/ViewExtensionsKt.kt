/*
 * Extension helpers for Android views: visibility, padding and margins, child lookup, EditText
 * text and editor actions, tints, and a small key/value store kept in a view's tag. setTagProperty
 * keeps a MutableMap in the tag, and getTagProperty reads from it. delta compares a new value with
 * the stored one, runs a callback only on change, then stores the value; onDelta, onNewTagValue,
 * onTagValueChange and updateTagProperty all route through it. Many functions are aliases of one
 * implementation, and the @JvmName variants give Java callers plain static functions.
 */
@file:JvmName("ViewExtensionsKt")

package app.ui.util

import android.content.res.ColorStateList
import android.graphics.Paint
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.Px
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat

fun View.updatePaddingTop(top: Int) {
    // Returns early when the top padding already matches. The relative setter keeps start and end,
    // so right-to-left layouts keep their sides.
    if (paddingTop == top) return
    setPaddingRelative(paddingStart, top, paddingEnd, paddingBottom)
}

fun View.setVisibleOrInvisible(visible: Boolean) = visible(visible)

fun View.visible(visible: Boolean = true) {
    // INVISIBLE keeps the view's space in layout, unlike show(false), which uses GONE.
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun ViewGroup.hasVisibleChild(): Boolean = anyChildVisible()

fun ViewGroup.anyChildVisible(): Boolean {
    for (i in 0..<childCount) {
        val child = getChildAt(i)
        // Only a child's own VISIBLE state counts; INVISIBLE or GONE children do not, and an empty
        // group returns false.
        if (child.visibility == View.VISIBLE) return true
    }
    return false
}

/**
 * Builds a new snapshot list on each call, so later child additions or removals are not reflected
 * in it.
 */
fun ViewGroup.children(): List<View> = mutableListOf<View>().apply {
    for (i in 0..<childCount) add(getChildAt(i))
}

fun ViewGroup.getChildren(): List<View> = children()

@JvmName("getChildrenOf")
fun getChildren(group: ViewGroup): List<View> = group.children()

fun EditText.clearText() {
    setText("".toEditable())
}

fun <V : View, T> V.delta(key: String, o: T, onNew: (view: V, T) -> Unit) {
    delta(key, o) { view: V, _, new: T ->
        onNew(view, new)
    }
}

/**
 * Equality uses equals. The callback runs before the value is stored, so getTagProperty still
 * returns the old value inside it. Example: with "A" then "A" then "B" for one key, the first call
 * gives (null, "A"), the second does nothing, and the third gives ("A", "B").
 */
fun <V : View, T> V.delta(key: String, o: T, onUpdate: (view: V, old: T?, new: T) -> Unit) {
    @Suppress("UNCHECKED_CAST")
    val old = getTagProperty(key) as? T
    if (old == o) return
    onUpdate(this, old, o)
    // A null value removes the key, so the next call sees null as the old value.
    setTagProperty(key, o)
}

inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById(id)

fun <T : View> View.findView(@IdRes id: Int): T = findViewById(id)

@JvmName("findViewOf")
fun <T : View> findView(view: View, @IdRes id: Int): T = view.findViewById(id)

fun <T : View> View.findViewTyped(@IdRes id: Int): T = findViewById(id)

@JvmName("findViewTypedOf")
fun <T : View> findViewTyped(view: View, @IdRes id: Int): T = view.findViewById(id)

fun View.getTagProperty(key: String): Any? {
    // Expects the map written by setTagProperty; any other non-null tag object makes this cast
    // throw ClassCastException.
    return tag?.let { (it as Map<*, *>)[key] }
}

fun EditText.makeMultilineWithoutEnter(lines: Int) {
    setHorizontallyScrolling(false)
    // Turning off horizontal scrolling lets text wrap; a lines value of zero or less leaves
    // maxLines unchanged.
    if (lines > 0) maxLines = lines
}

fun EditText.setOnEditorActions(actions: Array<Int>, onAction: (EditText, Int) -> Unit) = onAction(actions, onAction)

@JvmName("setOnEditorActionsOf")
fun setOnEditorActions(editText: EditText, actions: Array<Int>, onAction: (EditText, Int) -> Unit) =
    editText.onAction(actions, onAction)

/**
 * Puts the cursor after the text, e.g. once a field has been filled in.
 */
fun EditText.updateEditableState() {
    setSelection(text?.length ?: 0)
}

fun EditText.onAction(actions: Array<Int>, onAction: (EditText, Int) -> Unit) {
    // Returns true only for listed action IDs, which consumes the event; other actions return
    // false and get default handling.
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId in actions) {
            onAction(this, actionId)
            true
        } else false
    }
}

fun View.setTagProperty(key: String, o: Any?) {
    @Suppress("UNCHECKED_CAST")
    val tagMap: MutableMap<String, Any?> = tag as? MutableMap<String, Any?> ?: mutableMapOf<String, Any?>().also { tag = it }
    if (o == null) tagMap.remove(key) else tagMap[key] = o
}

fun <V : View, T> V.onNewTagValue(key: String, newValue: T?, onNew: (view: V, T?) -> Unit) {
    delta(key, newValue) { view: V, _, new: T? -> onNew(view, new) }
}

@JvmName("onNewTagValueOf")
fun <V : View, T> onNewTagValue(view: V, key: String, newValue: T?, onNew: (view: V, T?) -> Unit) =
    view.onNewTagValue(key, newValue, onNew)

fun <V : View> V.onTagValueChange(key: String, value: Any?, onChange: (view: V) -> Unit) = onDelta(key, value, onChange)

fun <V : View, T> V.updateTagProperty(key: String, value: T?, onUpdate: (view: V, old: T?, new: T?) -> Unit) {
    delta(key, value, onUpdate)
}

@JvmName("updateTagPropertyOf")
fun <V : View, T> updateTagProperty(view: V, key: String, value: T?, onUpdate: (view: V, old: T?, new: T?) -> Unit) {
    view.delta(key, value, onUpdate)
}

@JvmName("setTagPropertyOf")
fun setTagProperty(view: View, key: String, o: Any?) = view.setTagProperty(key, o)

fun <V : View> V.onDelta(key: String, o: Any?, onUpdate: (view: V) -> Unit) {
    delta(key, o) { view, _, _ -> onUpdate(view) }
}

fun View.showChild(@IdRes id: Int, visible: Boolean) {
    // A missing child is ignored, and hiding uses GONE.
    findViewById<View>(id)?.show(visible)
}

fun View.setChildText(@IdRes id: Int, content: String) {
    findViewById<TextView>(id).text = content
}

fun TextView.setDrawableTintColor(@ColorInt color: Int) {
    TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color))
}

fun TextView.strikeThrough(strike: Boolean) {
    // Sets or clears only the strike-through bit and keeps the other paint flags.
    paintFlags = if (strike) paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
}

fun TextView.setStrikeThrough(strike: Boolean) = strikeThrough(strike)

fun ViewGroup.performChildClick(x: Float, y: Float): Boolean {
    for (it in children()) {
        // x and y are in this group's parent coordinates, and edges are excluded. Example: with
        // group left 10 and child left 5, right 25, only x from 16 to 34 inclusive matches.
        val left = this.left + it.left
        val top = this.top + it.top
        val right = this.left + it.right
        val bottom = this.top + it.bottom

        if (!(left < x && x < right && top < y && y < bottom)) continue

        // The first child under the point handles the click, nested children first
        if (it is ViewGroup && it.performChildClick(x - this.left, y - this.top)) return true
        // Only the first matching child is tried; if a nested group finds no hit, the group itself
        // is clicked.
        return it.performClick()
    }

    return false
}

/**
 * Trims leading and trailing whitespace.
 */
fun EditText.text(): String = text.trim().toString()

fun EditText.getTrimmedText(): String = text()

fun EditText.trimmedText(): String = text()

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

fun View.updateMarginTop(@Px topMargin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = topMargin
        layoutParams = it
    }
}

fun View.updateMarginVertical(@Px margin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = margin
        it.bottomMargin = margin
        layoutParams = it
    }
}

fun View.updatePadding(@Px padding: Int) {
    setPaddingRelative(padding, padding, padding, padding)
}

fun View.updatePaddingBottom(bottom: Int) {
    if (paddingBottom == bottom) return
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, bottom)
}

fun View.show(show: Boolean = true) {
    // GONE removes the view from layout entirely.
    visibility = if (show) View.VISIBLE else View.GONE
}

@JvmName("showOf")
fun show(view: View, show: Boolean) = view.show(show)

fun View.showView(show: Boolean) = show(show)

fun View.setVisible(visible: Boolean) = show(visible)

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.show(visible)

fun View.hide() = show(false)

fun ImageView.setTint(color: Int) {
    // The value goes through resolveColor first, unlike setTintColor, which takes a ready
    // @ColorInt.
    setTintColor(resolveColor(color))
}

fun ImageView.setTintColor(@ColorInt color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
}
