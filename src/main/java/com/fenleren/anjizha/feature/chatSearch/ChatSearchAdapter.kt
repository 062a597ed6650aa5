/*
 * Shows chat search hits as rows and passes a tapped row to the OnQueryClicked callback.
 * BaseAdapter holds the list and callBack. This subclass supplies the row layout, creates a
 * HolderView for each row, and binds the message text together with a click listener.
 * addMoreInListWithClearOther swaps in a whole new result set.
 */
package com.fenleren.anjizha.feature.chatSearch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.entities.models.ChatSearchModel

class ChatSearchAdapter(list: List<ChatSearchModel>, callBack: OnQueryClicked) : BaseAdapter<ChatSearchModel, ChatSearchAdapter.OnQueryClicked>(list, callBack) {

    interface OnQueryClicked : BaseAdapter.BaseAdapterClickers<ChatSearchModel> {
        fun onQueryClicked(model: ChatSearchModel)
    }

    override fun rowViewHolder(): Int {
        return R.layout.row_search_chat
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return HolderView(view)
    }

    /**
     * Declared inner so bind can reach the adapter's callBack.
     */
    inner class HolderView(itemView: View) : BaseViewHolder<ChatSearchModel>(itemView) {
        override fun bind(model: ChatSearchModel?, position: Int) {
            // A null model leaves the view as it was, with no new text or listener.
            if (model != null) {
                itemView.findViewById<TextView>(R.id.tvSearchMessage)?.text = model.message
                itemView.setOnClickListener {
                    // If callBack is null, the safe call makes the tap do nothing.
                    callBack?.onQueryClicked(model)
                }
            }
        }
    }

    /**
     * Null keeps the current rows, while an empty list clears them. For example, with 3 rows, null
     * leaves 3 rows and emptyList() leaves 0.
     */
    fun addMoreInListWithClearOther(listItems: List<ChatSearchModel>?) {
        if (listItems != null) {
            this.list.clear()
            this.list.addAll(listItems)
            notifyDataSetChanged()
        }
    }
}
