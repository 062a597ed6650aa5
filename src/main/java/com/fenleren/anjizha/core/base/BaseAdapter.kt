/*
 * Base list adapter holding rows of T plus null entries that stand for a bottom loading spinner.
 * Subclasses supply a row layout and a holder extending BaseViewHolder. The adapter picks the view
 * type from whether the entry is null, and binds only BaseViewHolder holders. The footer methods
 * and addMoreInList together serve paging: add a footer while a page loads, remove it, then append
 * the page.
 */
package com.fenleren.anjizha.core.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.mutual.LoadingVh

/**
 * One row type from rowViewHolder()/getViewHolder(); a null entry is the paging footer, shown
 * with row_loading.
 */
abstract class BaseAdapter<T, C>(list: List<T?>, var callBack: C?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface BaseAdapterClickers<T>

    /**
     * A copy of the constructor list, so changes here do not touch the caller's list.
     */
    var list: MutableList<T?> = list.toMutableList()

    abstract fun rowViewHolder(): Int

    abstract fun getViewHolder(view: View): RecyclerView.ViewHolder

    override fun getItemViewType(position: Int) = if (list[position] == null) VIEW_LOADING else VIEW_ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_LOADING)
            LoadingVh(inflater.inflate(R.layout.row_loading, parent, false))
        else
            getViewHolder(inflater.inflate(rowViewHolder(), parent, false))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? BaseViewHolder<T>)?.bind(list[position], position)
    }

    override fun getItemCount() = list.size

    fun clearData() {
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * A null page is ignored.
     */
    fun addMoreInList(items: List<T?>?) {
        if (items == null) return
        val start = list.size
        list.addAll(items)
        // Notifies only the appended range. For example, 10 rows plus 5 new ones give an insert at
        // position 10 of 5 items.
        notifyItemRangeInserted(start, items.size)
    }

    @JvmName("replaceList")
    fun setList(items: List<T?>) {
        list = items.toMutableList()
        notifyDataSetChanged()
    }

    fun addLoadingFooter() {
        list.add(null)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Removes the footer only when it is the last row.
     */
    fun removeLoadingFooter() {
        if (list.isNotEmpty() && list.last() == null) {
            list.removeAt(list.size - 1)
            // After removal, list.size equals the old last index, which is the position that was
            // removed.
            notifyItemRemoved(list.size)
        }
    }

    companion object {
        private const val VIEW_LOADING = 0
        private const val VIEW_ROW = 1
    }
}
