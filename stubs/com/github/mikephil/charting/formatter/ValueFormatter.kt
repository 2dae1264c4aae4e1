// Stand-in for MPAndroidChart's axis formatters (not served): only what the app calls.
package com.github.mikephil.charting.formatter

open class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}

/** Labels by x index: index i shows labels[i]; anything outside the list shows "". */
class IndexAxisValueFormatter(private val labels: List<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = labels.getOrNull(Math.round(value)) ?: ""
    fun getValues(): List<String> = labels
}
