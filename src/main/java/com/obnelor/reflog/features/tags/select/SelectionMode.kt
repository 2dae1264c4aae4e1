package com.obnelor.reflog.features.tags.select

/**
 * VIEW opens a tag on tap; SELECT toggles it in the selection.
 */
enum class SelectionMode {
    VIEW,
    SELECT
}
