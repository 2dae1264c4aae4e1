/*
 * Shows the banner for one category inside root, which must be a ViewGroup, and forwards user
 * input to a BannerViewModel as BannerEvents. On construction it subscribes to state and then
 * requests a Load, and each initialized state rebuilds root's children. The host calls
 * reportAppBarOffset as the app bar moves so the ViewModel learns whether the bar is fully
 * expanded.
 */
package com.obnelor.reflog.banners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.util.textToString
import com.obnelor.reflog.base.BaseFragment
import com.google.android.material.appbar.AppBarLayout
import com.xiayihui.tools.R

class BannerController(
        private val category: BannerCategory,
        private val fragment: BaseFragment,
        private val root:  View
) {

    /**
     * ViewModelProvider keys by class, so controllers built for the same fragment get the same
     * BannerViewModel instance.
     */
    private val viewModel = ViewModelProvider(fragment, BannerViewModelFactory()).get(BannerViewModel::class.java)
    /**
     * Makes render set the app bar's expansion only once per controller, so later states never
     * re-apply it.
     */
    private var appBarInitialized = false

    init {
        viewModel.observe(fragment.viewLifecycleOwner) {
            if (it?.initialized == true) {
                render(it)
            }
        }

        viewModel.onEvent(BannerEvent.Load(category))
    }

    private fun addBannerView(parent: ViewGroup, banner: Banner) {
        val context = fragment.requireContext()
        val view = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, parent, false)
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        view.findViewById<TextView>(R.id.title).apply {
            text = textToString(banner.title, context)
        }

        view.findViewById<TextView>(R.id.description).apply {
            text = textToString(banner.content, context)
        }

        view.findViewById<Button>(R.id.action_cta).apply {
            text = textToString(banner.cta, context)
            setOnClickListener {
                // fragment.screen() may yield null, so the event can carry a null router.
                viewModel.onEvent(BannerEvent.Cta(banner, fragment.screen()?.router))
            }
        }

        view.findViewById<Button>(R.id.dismiss_cta).apply {
            setOnClickListener {
                viewModel.onEvent(BannerEvent.Dismiss(banner))
            }
        }
    }

    private fun render(state: BannerState) {
        (root as ViewGroup).removeAllViews()
        state.banner?.let { banner ->
            if (!appBarInitialized) {
                fragment.view?.findViewById<AppBarLayout>(R.id.appbar)?.setExpanded(state.fullyExpanded, false)
                appBarInitialized = true
            }

            addBannerView(root, banner)

            // Shown is reported only while the app bar is fully expanded, so a banner rendered
            // under a collapsed bar is not counted.
            if (state.fullyExpanded) {
                viewModel.onEvent(BannerEvent.Shown(banner))
            }
        }
    }

    fun reportAppBarOffset() {
        fragment.view?.findViewById<AppBarLayout>(R.id.appbar)?.run {
            // bottom equals height only when the bar is unscrolled: with height 200 and 80 px
            // scrolled away, bottom is 120 and false is reported.
            viewModel.onEvent(BannerEvent.AppBarOffset(bottom == height))
        }
    }

}
