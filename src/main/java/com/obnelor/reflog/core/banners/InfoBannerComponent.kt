/*
 * Inflates the banner layout into the given container and fills the title and description from the
 * event's banner. It hides the action button and makes the dismiss button empty the container.
 * Each display clears the container first, so the container holds only one banner at a time.
 */
package com.obnelor.reflog.core.banners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.ui.util.textToString
import com.obnelor.reflog.base.BaseFragment
import com.xiayihui.tools.R

/**
 * Shows one info banner in the container; its dismiss button removes it.
 */
class InfoBannerComponent(private val fragment: BaseFragment, private val container: ViewGroup) {

    fun display(event: BannerEvent) {
        val context = fragment.requireContext()
        container.removeAllViews()
        // Inflated without attaching, so the view is added only after it is filled in.
        val view = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, container, false)
        view.findViewById<TextView>(R.id.title).text = textToString(event.banner.title, context)
        view.findViewById<TextView>(R.id.description).text = textToString(event.banner.content, context)
        view.findViewById<Button>(R.id.action_cta).visibility = View.GONE
        view.findViewById<Button>(R.id.dismiss_cta).setOnClickListener { container.removeAllViews() }
        container.addView(view)
    }
}
