/*
 * A horizontal row, inflated from its own layout, that shows a quota message, a progress bar with
 * its text, and an upgrade button. The only constructor takes an AttributeSet, so it is built from
 * XML. The three properties push each new value into the child views. bindContent sets all three
 * properties from a FreeQuotaContent, renders the message, and wires the upgrade callback.
 */
package com.obnelor.reflog.features.purchases.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.find
import app.ui.util.textToString
import com.obnelor.reflog.widgets.RectangleProgressBar
import com.xiayihui.tools.R

class FreeQuotaMessageComponent: LinearLayout {

    private val messageView: TextView
    private val progressBar: RectangleProgressBar
    private val progressTextView: TextView
    private val upgradeButton: Button

    /**
     * The initial value writes the backing field without calling the setter. So the child views,
     * which are still unassigned at that point, are not touched during construction.
     */
    var progress: Int = 0
        set(value) {
            field = value
            progressBar.setProgress(field)
        }

    /**
     * One colour is applied to both the bar and the progress text.
     */
    var progressColor: Int = 0
        set(value) {
            field = value
            progressBar.setProgressColor(field)
            progressTextView.setTextColor(field)
        }

    var progressText: String = ""
        set(value) {
            field = value
            progressTextView.text = field
        }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        orientation = HORIZONTAL

        // The layout is attached to this view, so the finds below search its inflated children.
        LayoutInflater.from(this.context).inflate(R.layout.free_quota_message_component_layout, this, true)
        messageView = find(R.id.message)
        find<View>(R.id.progress_container)
        progressBar = find(R.id.progress)
        progressTextView = find(R.id.progress_text)

        upgradeButton = find(R.id.upgrade_cta)
        setGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * Each call replaces the previous click listener, so only the latest onUpgrade runs.
     */
    fun bindContent(content: FreeQuotaContent, onUpgrade: () -> Unit) {
        progress = content.progress
        progressColor = content.progressColor
        progressText = content.progressText

        messageView.text = content.message.textToString(context)
        upgradeButton.setOnClickListener {
            onUpgrade()
        }
    }

}
