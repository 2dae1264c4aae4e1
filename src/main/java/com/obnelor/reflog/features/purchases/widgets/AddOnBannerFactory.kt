/*
 * Builds an adapter delegate that binds AddOnBanner items into a banner row with an optional icon,
 * title, content text and call-to-action button. Each part is shown or hidden according to whether
 * it has a value. The bottom padding goes only on the lowest visible text. Clicking the button
 * passes the banner's action to the supplied dispatch function.
 */
package com.obnelor.reflog.features.purchases.widgets

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.dp
import app.ui.util.find
import app.ui.util.show
import app.ui.util.textToString
import app.ui.util.updatePaddingBottom
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.adapters.AdapterDelegate
import com.obnelor.reflog.base.adapters.DelegateAdapters
import com.obnelor.reflog.features.purchases.AddOnBanner
import com.xiayihui.tools.R

object AddOnBannerFactory {

    fun createBanner(dispatch: (Action) -> Unit): AdapterDelegate {
        return DelegateAdapters.create(R.layout.purchase_list_banner_with_action_item_layout, AddOnBanner::class) { view, obj, position ->
            val item = obj[position] as AddOnBanner

            val icon = view.find<ImageView>(R.id.icon)
            // An iconRes of 0 means no icon, so the image is left unset and the view is hidden.
            if (item.iconRes != 0) {
                icon.setImageResource(item.iconRes)
            }
            icon.show(item.iconRes != 0)

            val title = item.title.textToString(view.context)
            val content = item.content.textToString(view.context)
            val hasContent = !content.isBlank()
            val cta = item.ctaText?.textToString(view.context) ?: ""
            // The button appears only when it has non-blank text and an action to dispatch. Blank
            // text with an action, or text without one, hides it.
            val hasCta = cta.isNotBlank() && item.action != null

            val contentView = view.find<TextView>(R.id.title)
            contentView.show(title.isNotBlank())
            contentView.text = title
            // The title gets 16dp of bottom padding only when it is the last visible text. For
            // example, a banner with content and no CTA gives the title 0 and the content 16dp.
            contentView.updatePaddingBottom(if (!hasCta && !hasContent) dp(contentView, 16) else 0)

            val contentTxt = view.find<TextView>(R.id.content)
            contentTxt.show(hasContent)
            contentTxt.text = content
            contentTxt.updatePaddingBottom(if (!hasCta) dp(contentTxt, 16) else 0)

            val ctaView = view.find<Button>(R.id.cta)
            ctaView.text = cta
            ctaView.show(hasCta)
            // The listener is set even when the button is hidden, and it checks the action for
            // null again before dispatching.
            ctaView.setOnClickListener {
                item.action?.let { dispatch(it) }
            }
        }
    }

}
