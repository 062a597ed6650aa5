/*
 * Binds MessagesModel rows into the row_messages layout and forwards a row tap to the callback's
 * onMessageClicked.
 */
package com.fenleren.anjizha.feature.messages

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.entities.models.MessagesModel
import kotlinx.android.synthetic.main.row_messages.view.*

class MessagesAdapter(list: MutableList<MessagesModel>, callBack: OnMessagesClicked) :
    BaseAdapter<MessagesModel, MessagesAdapter.OnMessagesClicked>(list, callBack) {

    // Click callback that the hosting screen implements.
    interface OnMessagesClicked : BaseAdapterClickers<MessagesModel> {
        fun onMessageClicked(model: MessagesModel)
    }

    override fun rowViewHolder(): Int = R.layout.row_messages

    override fun getViewHolder(view: View): RecyclerView.ViewHolder = HolderView(view)

    inner class HolderView(itemView: View) : BaseViewHolder<MessagesModel>(itemView) {
        override fun bind(model: MessagesModel?, position: Int) {
            // A null model leaves the recycled row's views and click listener as they were.
            model?.let {
                itemView.ivMessageEmployee?.loadServerImage(it.employeeImage)
                itemView.tvMessageEmployeeName?.text = it.employeeName
                // The request number with a hash prefix, e.g. "# 12" for id 12.
                itemView.tvMessageRequestNo?.text = "# ${it.id}"
                itemView.tvMessageStatus?.text = it.status
                // callBack may be null, in which case a tap does nothing.
                itemView.setOnClickListener { _ -> callBack?.onMessageClicked(it) }
            }
        }
    }
}
