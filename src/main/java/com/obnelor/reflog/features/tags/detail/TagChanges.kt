/*
 * Decides whether the tag form differs from what is stored, treating a new tag as changed once
 * either text field has non-whitespace content.
 */
package com.obnelor.reflog.features.tags.detail

fun TagDetailState.hasChanges(title: String, description: String): Boolean {
    val tag = tag
    if (tag == null) {
        return title.isNotBlank() || description.isNotBlank()
    } else {
        // Compares name, description and the state's current tagColor, so changing only the colour
        // still counts as a change.
        return !(tag.name == title && tag.description == description && tag.color == tagColor)
    }
}
