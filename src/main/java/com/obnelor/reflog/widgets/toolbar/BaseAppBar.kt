/*
 * Binds the title and three option image views of an app bar from an ActionMenu value. Option
 * clicks are forwarded to the callback as the option id plus the clicked view. Binding a value
 * equal to the last one bound does nothing.
 */
package com.obnelor.reflog.widgets.toolbar

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.show
import app.ui.util.textToString
import com.xiayihui.tools.R

abstract class BaseAppBar<in T: ActionMenu>(container: ViewGroup, private val callback: (String, View) -> Unit) {
    private val titleView = container.findViewById<TextView>(R.id.bar_title)
    private val optionViews = listOf<ImageView>(
            container.findViewById(R.id.bar_option_1),
            container.findViewById(R.id.bar_option_2),
            container.findViewById(R.id.bar_option_3)
    )
    private var content: T? = null

    private fun bindOption(view: ImageView, option: AppBarOption?) {
        // A null option only hides its view; the previous icon and click listener stay attached.
        show(view, option != null)

        option?.let { opt ->
            view.contentDescription = view.context.getString(opt.title)
            view.setImageResource(opt.icon)
            view.setOnClickListener { callback(opt.id, view) }
        }
    }

    open fun bind(content: T) {
        if (this.content == content) {
            return
        }

        titleView.text = content.title.textToString(titleView.context)
        bindOption(optionViews[0], content.option1)
        bindOption(optionViews[1], content.option2)
        bindOption(optionViews[2], content.option3)

        // Stored only after the views are updated, so the next equal value is skipped.
        this.content = content
    }
}
