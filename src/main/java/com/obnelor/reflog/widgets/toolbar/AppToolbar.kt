/*
 * Drives a fragment's toolbar views from an AppToolBarContent snapshot. Every setter copies the
 * current content with some fields changed and passes it to setContent. setContent lets BaseAppBar
 * bind the title and option icons, then updates the subtitle, title padding and title icon if the
 * content differs from the stored one. The navigation button, background and icon tint are set
 * directly on the views and are not part of the snapshot. create must run once the fragment's view
 * exists; it returns null when there is no view or no toolbar id.
 */
package com.obnelor.reflog.widgets.toolbar

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ui.util.DimensionUtils
import app.ui.util.UiText
import app.ui.util.literalText
import app.ui.util.setTintColor
import app.ui.util.show
import app.ui.util.textToString
import app.ui.util.updatePaddingTop
import com.obnelor.reflog.base.BackNavigationOptions
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.datetime.nonZeroOrNull
import com.xiayihui.tools.R
import android.graphics.drawable.ColorDrawable
import androidx.core.view.ViewCompat

class AppToolbar(private val container: ViewGroup, callback: (String, View) -> Unit = { _, _ -> }): BaseAppBar<AppToolBarContent>(container, callback) {

    companion object {

        fun create(fragment: BaseFragment): AppToolbar? {
            val container = fragment.view
            if (container != null) {
                val toolbar = container.findViewById<ViewGroup>(R.id.toolbar)
                if (toolbar != null) {
                    // Option clicks are forwarded to the fragment with the option id and the
                    // clicked view.
                    val appBar =AppToolbar(toolbar, callback = { option, v ->
                        fragment.onOptionSelected(option, v)
                    })
                    appBar.bindFragment(fragment)
                    return appBar
                }
            }

            return null
        }

        /**
         * Each of these aliases calls create, so every call builds a new toolbar over the same
         * views and replaces their click listeners.
         */
        @JvmStatic
        fun setup(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun track(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun trackScreen(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun bindFragment(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun bindScreenTracker(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun bindTracker(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun bind(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun find(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        fun forFragment(fragment: BaseFragment): AppToolbar? = create(fragment)

        @JvmStatic
        val ScreenTracker: com.obnelor.reflog.widgets.toolbar.ScreenTracker
            get() = com.obnelor.reflog.widgets.toolbar.ScreenTracker
    }

    private val titleView = container.findViewById<TextView>(R.id.bar_title)
    private val subtitleView = container.findViewById<TextView>(R.id.bar_subtitle)
    private val navigationOption = container.findViewById<AppCompatImageView>(R.id.bar_navigation_option)
    private val titleIconView = container.findViewById<AppCompatImageView>(R.id.bar_title_icon)
    // Pixel size for 4 dp from dpToPx, used as the title's top padding while a subtitle is shown.
    private val titleMaxLines = DimensionUtils.dpToPx(titleView, 4)
    private var content: AppToolBarContent = AppToolBarContent()

    fun setup(onNavigation: () -> Unit) = setNavigationOnClick(onNavigation)

    fun setup(fragment: BaseFragment) = bindFragment(fragment)

    fun set(content: AppToolBarContent) = setContent(content)

    // The view shows only for a non-null handler, but a listener is attached either way; with null
    // it does nothing when clicked.
    fun setNavigationOnClick(onClick: (() -> Unit)?) {
        show(navigationOption, onClick != null)
        navigationOption.setOnClickListener { onClick?.invoke() }
    }

    fun bindFragment(fragment: BaseFragment) {
        val screen = fragment.screen()

        // This runs before setOptions because setTitleWithIcon resets option1 to null. A missing
        // screen falls back to title icon 0.
        setTitleWithIcon(literalText(fragment.title(fragment.requireContext())), screen?.getTitleRes() ?: 0)
        fragment.getMenuItems()?.let { setOptions(it) }

        if (screen is BackNavigationOptions && screen.hideBackNavigation()) {
            setNavigationOnClick(null)
        } else {
            setNavigationOnClick {
                // The screen is looked up again at click time rather than captured at binding.
                fragment.screen()?.getRouter()?.onBackPressed()
            }

            setNavigationIcon(R.drawable.ic_arrow_back_theme_24dp)
        }
    }

    // Clears the subtitle and replaces option1, which becomes null when no option is passed, while
    // option2 and option3 stay.
    fun setTitleWithIcon(title: UiText, titleIcon: Int, option: AppBarOption? = null) {
        setContent(content.copy(title = title, subtitle = literalText(""), titleIcon = titleIcon, option1 = option))
    }

    fun setTitleAndSubtitle(title: UiText, subtitle: UiText, option: AppBarOption?) {
        setContent(content.copy(title = title, subtitle = subtitle, titleIcon = null, option1 = option))
    }

    fun setContent(content: AppToolBarContent) {
        // The base class binds the title and option icons with its own equality check; the rest of
        // this method only covers fields the base class does not draw.
        super.bind(content)

        if (this.content == content) {
            return
        }

        this.content = content

        val subtitle = content.subtitle.textToString(subtitleView.context)
        // A non-blank subtitle gives the title titleMaxLines as top padding, otherwise none. A
        // blank or whitespace-only subtitle is hidden.
        titleView.updatePaddingTop(if (subtitle.isNotBlank()) titleMaxLines else 0)
        subtitleView.text = subtitle
        show(subtitleView, subtitle.isNotBlank())

        if (content.titleIcon?.nonZeroOrNull() != null) {
            titleIconView.setImageResource(content.titleIcon!!)
            show(titleIconView, true)
        } else {
            show(titleIconView, false)
        }
    }

    fun setBackground(color: Int) {
        // This is not stored in content, so later setContent calls leave the background in place.
        ViewCompat.setBackground(container, ColorDrawable(color))
    }

    fun setTitleIcon(iconRes: Int?) {
        setContent(content.copy(titleIcon = iconRes))
    }

    fun setTitleIconTint(color: Int) {
        titleIconView.setTintColor(color)
    }

    fun setNavigationIcon(iconRes: Int?) {
        if (iconRes != null && iconRes.nonZeroOrNull() != null) {
            navigationOption.setImageResource(iconRes)
            show(navigationOption, true)
        } else {
            navigationOption.setImageDrawable(null)
            show(navigationOption, false)
        }
    }

    fun setOption1(option: AppBarOption?) {
        setContent(content.copy(option1 = option))
    }

    fun setOption2(option: AppBarOption?) {
        setContent(content.copy(option2 = option))
    }

    fun setOptions(options: List<AppBarOption>) {
        // More than three options throws. Fewer leave the remaining slots null, so a one-item list
        // sets option1 and clears option2 and option3.
        if (options.size > 3) {
            throw RuntimeException("AppToolbar supports maximum 3 options")
        }

        setContent(content.copy(option1 = options.getOrNull(0), option2 = options.getOrNull(1),
                option3 = options.getOrNull(2)))
    }

    fun setSubtitle(text: UiText) {
        setContent(content.copy(subtitle = text))
    }

    fun setTitle(title: UiText) {
        setContent(content.copy(title = title))
    }
}
