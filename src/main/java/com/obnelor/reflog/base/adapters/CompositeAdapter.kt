package com.obnelor.reflog.base.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * Binds the item at position inside the adapter's current items.
 */
typealias ItemBinder = (view: View, items: List<Any>, position: Int) -> Unit

/**
 * One view type of a CompositeAdapter: the layout it inflates, the item class it shows, an
 * optional hook for the new view and the binder.
 */
open class AdapterDelegate(
    @LayoutRes val layoutRes: Int,
    val itemClass: KClass<*>,
    val onCreate: (View) -> Unit = {},
    val onBind: ItemBinder
) {
    open fun isForItem(item: Any): Boolean = itemClass.isInstance(item)
}

/**
 * A RecyclerView adapter whose view types are its delegates: each item goes to the first
 * delegate that takes its class.
 */
open class CompositeAdapter(private val delegates: List<AdapterDelegate>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(vararg delegates: AdapterDelegate) : this(delegates.toList())

    private var items: List<Any> = emptyList()
    private var recyclerView: RecyclerView? = null

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(newItems: List<Any>) {
        items = ArrayList(newItems)
        notifyDataSetChanged()
    }

    fun submitItems(newItems: List<Any>) = setItems(newItems)

    fun updateItems(newItems: List<Any>) = setItems(newItems)

    fun getItems(): List<Any> = items

    /**
     * Rebinds every row with the items it has.
     */
    fun refresh() = notifyDataSetChanged()

    fun getItem(position: Int): Any = items[position]

    /**
     * Takes the list after the move and tells the view only about the moved row.
     */
    fun moveItem(newItems: List<Any>, from: Int, to: Int) {
        items = ArrayList(newItems)
        notifyItemMoved(from, to)
    }

    /**
     * -1 when no item matches.
     */
    fun findPosition(predicate: (Any) -> Boolean): Int = items.indexOfFirst(predicate)

    fun scrollTo(position: Int) {
        recyclerView?.scrollToPosition(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val index = delegates.indexOfFirst { it.isForItem(item) }
        require(index >= 0) { "No delegate for ${item::class.java.name}" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val delegate = delegates[viewType]
        val view = LayoutInflater.from(parent.context).inflate(delegate.layoutRes, parent, false)
        delegate.onCreate(view)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates[holder.itemViewType].onBind(holder.itemView, items, position)
    }
}

object NoopBinder : ItemBinder {
    override fun invoke(view: View, items: List<Any>, position: Int) {
    }
}

/**
 * The showcase header is a fixed layout: nothing to bind.
 */
object ShowcaseHeaderDelegate : ItemBinder {
    override fun invoke(view: View, items: List<Any>, position: Int) {
    }
}

object DelegateAdapters {

    fun create(@LayoutRes res: Int, clazz: KClass<*>, onBind: ItemBinder): AdapterDelegate =
        AdapterDelegate(res, clazz, onBind = onBind)

    inline fun <reified T : Any> create(@LayoutRes res: Int, noinline onBind: ItemBinder): AdapterDelegate =
        AdapterDelegate(res, T::class, onBind = onBind)

    fun delegate(@LayoutRes res: Int, clazz: KClass<*>, onBind: ItemBinder): AdapterDelegate =
        create(res, clazz, onBind)
}

fun delegate(@LayoutRes res: Int, clazz: KClass<*>, onBind: ItemBinder): AdapterDelegate =
    DelegateAdapters.create(res, clazz, onBind)

fun delegateWithCreate(@LayoutRes res: Int, clazz: KClass<*>, onCreate: (View) -> Unit, onBind: ItemBinder): AdapterDelegate =
    AdapterDelegate(res, clazz, onCreate, onBind)

fun adapterDelegate(@LayoutRes res: Int, clazz: KClass<*>, onBind: ItemBinder): AdapterDelegate =
    DelegateAdapters.create(res, clazz, onBind)

fun layout(@LayoutRes res: Int, clazz: KClass<*>, onBind: ItemBinder): AdapterDelegate =
    DelegateAdapters.create(res, clazz, onBind)

fun itemDelegate(@LayoutRes res: Int, clazz: KClass<*>, onBind: ItemBinder): AdapterDelegate =
    DelegateAdapters.create(res, clazz, onBind)
