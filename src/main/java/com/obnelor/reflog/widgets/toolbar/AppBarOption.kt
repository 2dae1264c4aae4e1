package com.obnelor.reflog.widgets.toolbar

import com.xiayihui.tools.R

/**
 * Equality covers all three fields, which lets the app bars skip rebinding identical options.
 */
data class AppBarOption(val id: String, val icon: Int, val title: Int) {
    companion object AppBarOptionFactory {
        fun moreOption(): AppBarOption {
            // id is the string passed to the click callback; title is a string resource used as
            // the content description.
            return AppBarOption("more", R.drawable.ic_menu_more_horiz_theme_24dp, R.string.generic_more_options)
        }

        fun reloadOption(): AppBarOption {
            return AppBarOption("reload", R.drawable.ic_menu_refresh_theme_24dp, R.string.generic_reload)
        }

        fun infoOption(): AppBarOption {
            return AppBarOption("info", R.drawable.ic_menu_info_outline_theme_24dp, R.string.generic_more_info)
        }

        fun deleteOption(): AppBarOption {
            return AppBarOption("delete", R.drawable.ic_menu_delete_theme_24dp, R.string.cta_delete)
        }

        fun searchOption(): AppBarOption {
            return AppBarOption("search", R.drawable.ic_menu_search_theme_24dp, R.string.search_notes_screen_title)
        }

        fun settingsOption(): AppBarOption {
            return AppBarOption("settings", R.drawable.ic_settings_black_24dp, R.string.generic_open_settings)
        }

        // The names screens ask for these options by.
        fun info(): AppBarOption = infoOption()

        fun reload(): AppBarOption = reloadOption()

        fun delete(): AppBarOption = deleteOption()

        /** The timeline's first slot: search. */
        fun optionOne(): AppBarOption = searchOption()

        /** The timeline's second slot: more options. */
        fun optionTwo(): AppBarOption = moreOption()

        /** The note editor's option: more options (its handler reacts to "more"). */
        fun defaultEdit(): AppBarOption = moreOption()

        /** The option of the unplanned lists, whose handler reacts to "more". */
        @JvmField
        val InfoActionDefaults = OptionFactory { moreOption() }
    }

    fun interface OptionFactory {
        fun create(): AppBarOption
    }
}
