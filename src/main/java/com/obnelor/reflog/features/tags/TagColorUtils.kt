package com.obnelor.reflog.features.tags

import android.content.Context
import com.obnelor.reflog.features.tags.color.ColorPickerDialog as Picker
import com.obnelor.reflog.features.tags.color.TagColorBinder as Binder

/**
 * The tag colour helpers under the names the tag screens use.
 */
object TagColorUtils {
    val TagColorBinder = Binder

    fun ColorPickerDialog(context: Context, onPicked: (String) -> Unit) = Picker(context, onPicked)
}
