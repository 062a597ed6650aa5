/*
 * Turns NotificationModel items into rows for the shared BaseAdapter. The adapter supplies the
 * row_notification layout and creates a HolderView for each inflated view. Each holder writes the
 * title, message and date into three text views. A click on the row passes that row's model to the
 * callback's onNotificationClicked.
 */
package com.fenleren.anjizha.feature.notifications

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.entities.models.NotificationModel
import kotlinx.android.synthetic.main.row_notification.view.*

class NotificationAdapter(list: List<NotificationModel>, callBack: OnNotificationClicked) :
    BaseAdapter<NotificationModel, NotificationAdapter.OnNotificationClicked>(list, callBack) {

    // Extends the base clicker type so that the adapter's callBack exposes this
    // notification-specific click.
    interface OnNotificationClicked : BaseAdapter.BaseAdapterClickers<NotificationModel> {
        fun onNotificationClicked(model: NotificationModel)
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return HolderView(view)
    }

    override fun rowViewHolder(): Int {
        return R.layout.row_notification
    }

    inner class HolderView(itemView: View) : BaseViewHolder<NotificationModel>(itemView) {
        override fun bind(model: NotificationModel?, position: Int) {
            // With a null model nothing is rebound, so a recycled row keeps its previous text and
            // listener.
            model?.let { thisModel ->
                itemView.textView2?.let {
                    it.text = thisModel.title
                }
                itemView.textView4?.let {
                    it.text = thisModel.message
                }
                itemView.textView3?.let {
                    it.text = thisModel.date
                }
                itemView.setOnClickListener {
                    callBack?.onNotificationClicked(thisModel)
                }
            }
        }
    }
}
