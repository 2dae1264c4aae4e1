/*
 * Shows the list of purchasable features and reacts to the purchase flow closing. When the view is
 * created, it picks a layout manager for the current orientation and builds a composite adapter
 * that chooses a delegate by item class. It then fills the list with one header followed by five
 * feature items. The continue button pushes the purchase screen. A subscription on the shared
 * result bus waits for a close signal, which hides the list and then goes back.
 */
package com.obnelor.reflog.features.purchases.showcase

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.find
import app.ui.util.isLandscape
import app.ui.util.show
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.DelegateAdapters
import com.obnelor.reflog.base.adapters.ShowcaseHeaderDelegate
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.xiayihui.tools.R

class ShowcaseScreenFragment: BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CompositeAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.purchase_showcase_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerview)

        // Landscape uses two columns and portrait a single list. The span lookup reads the
        // lateinit adapter only when layout asks for it, so the adapter must be assigned before
        // the first layout pass. It is assigned below, before it is set on the recycler view.
        val layoutManager = if (requireContext().isLandscape) {
            GridLayoutManager(requireContext(), 2).apply {
                // The header spans both columns
                spanSizeLookup= object: GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The header sits at position 0. In landscape, the rows are therefore the
                        // full-width header, then the five items as 2, 2 and 1 per row.
                        if (adapter.getItem(position) is ShowcaseHeader) {
                            return 2
                        }
                        return 1
                    }
                }
            }
        } else {
            LinearLayoutManager(requireContext())
        }

        recyclerView.layoutManager = layoutManager

        // ShowcaseItem entries are bound by bindItem, and the ShowcaseHeader object is bound by
        // ShowcaseHeaderDelegate. Any other item type in the list would have no matching delegate
        // here.
        adapter = CompositeAdapter(
                DelegateAdapters.create(R.layout.purchase_showcase_list_item_layout, ShowcaseItem::class) { view, items, i ->
                    bindItem(view, items[i] as ShowcaseItem)
                },
                DelegateAdapters.create(R.layout.purchase_showcase_list_header_item_layout, ShowcaseHeader::class, ShowcaseHeaderDelegate)
        )
        recyclerView.adapter = adapter
        // Must run after the adapter is assigned, because loadItems calls adapter.setItems.
        loadItems()

        view.findViewById<View>(R.id.continue_cta).setOnClickListener {
            // getScreen() may be null, in which case the click does nothing.
            getScreen()?.pushTo(PurchaseRouter.createScreen())
        }

        // A false value changes nothing. A true value hides the list first, then goes back after
        // the delay passed to withDelay.
        val onClose: (Boolean) -> Unit = { closed ->
            if (closed) {
                recyclerView.show(false)
                withDelay(120) {
                    getScreen()?.goBack()
                }
            }
        }

        // A boolean close result hides the list and leaves the screen; the result is consumed
        val resultBus = ResultBus.instance
        addSubscription(resultBus.subscribe("showcase_result_close") { value ->
            if (value is Boolean) {
                onClose(value)
                resultBus.finish("showcase_result_close")
            }
        })

    }

    /**
     * The list is fixed. Each item pairs an icon resource with a title string and a description
     * string.
     */
    private fun loadItems() {
        val items= listOf(
                ShowcaseItem(R.drawable.ic_menu_alarm_theme_24dp, R.string.generic_reminders_title, R.string.task_reminder_add_on_dialog_content),
                ShowcaseItem(R.drawable.ic_organizer_board_filled_black_24dp, R.string.board_list_screen_name, R.string.board_list_add_on_dialog_content),
                ShowcaseItem(R.drawable.ic_menu_repeat_theme_24dp, R.string.repeating_tasks, R.string.repeating_task_add_on_dialog_content),
                ShowcaseItem(R.drawable.calendar_blank_outline, R.string.calendar_sync_screen_name, R.string.calendar_add_on_dialog_content),
                ShowcaseItem(R.drawable.ic_menu_palette_theme_24dp, R.string.generic_themes_title, R.string.themes_add_on_dialog_content)
        )

        // The list is typed as Any so the header object and the items can share one adapter list;
        // the header is added first.
        val data= mutableListOf<Any>()
        data.add(ShowcaseHeader)
        data.addAll(items)
        adapter.setItems(data)
    }

    /**
     * Fills one list row from the item's resource ids.
     */
    private fun bindItem(view: View, item: ShowcaseItem) {
        view.find<ImageView>(R.id.icon).setImageResource(item.iconRes)
        view.find<TextView>(R.id.title).setText(item.titleRes)
        view.find<TextView>(R.id.subtitle).setText(item.subtitleRes)
    }

    /**
     * A fixed name for this screen, returned to the base fragment.
     */
    override fun getScreenName(): String {
        return "purchase showcase list"
    }

    override fun getTitle(context: Context): String {
        // An empty title, so no text is supplied for this screen.
        return ""
    }
}
