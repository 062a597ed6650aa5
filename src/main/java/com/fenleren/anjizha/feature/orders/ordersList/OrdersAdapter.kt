/*
 * Binds order rows for the list screen and forwards row taps to the click callback. Each bind
 * fills in the order number, date and payment type, and shows or hides the payment row according
 * to orderStatus, which the owner sets before binding.
 */
package com.fenleren.anjizha.feature.orders.ordersList

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.entities.models.OrderModel

class OrdersAdapter(list: List<OrderModel>, callBack: OnOrderClicked) :
    BaseAdapter<OrderModel, OrdersAdapter.OnOrderClicked>(list, callBack) {

    var orderStatus = ""

    override fun rowViewHolder(): Int = R.layout.row_order

    override fun getViewHolder(view: View): RecyclerView.ViewHolder = HolderView(view)

    inner class HolderView(itemView: View) : BaseViewHolder<OrderModel>(itemView) {
        override fun bind(model: OrderModel?, position: Int) {
            model?.let {
                itemView.findViewById<TextView>(R.id.tvOrderNo).text = "# ${it.id}"
                itemView.findViewById<TextView>(R.id.tvOrderDate).text = it.createdAtFormat
                itemView.findViewById<TextView>(R.id.tvOrderPayment).text = it.paymentType
                // The listener is reset on every bind so that a recycled row reports the order it
                // currently shows.
                itemView.setOnClickListener { _ -> callBack?.onOrderClicked(it) }

                // The payment row is hidden for orders of type "new"
                if (orderStatus == "new") {
                    itemView.findViewById<LinearLayout>(R.id.viewOrderPayment)?.gone()
                }else {
                    // The else branch is needed because rows are recycled: without it, a view
                    // hidden for a "new" order would stay hidden when reused.
                    itemView.findViewById<LinearLayout>(R.id.viewOrderPayment)?.visible()
                }
            }
        }
    }

    interface OnOrderClicked : BaseAdapterClickers<OrderModel> {
        fun onOrderClicked(model: OrderModel)
    }
}
