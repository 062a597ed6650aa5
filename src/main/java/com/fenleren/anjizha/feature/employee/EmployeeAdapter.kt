/*
 * Shows employees in a RecyclerView using the row_employee layout. Each row shows the image, name,
 * description and rating. A tap on the row's service button is sent to OnEmployeeClicked with that
 * row's model. removeAndAllAll swaps in a new list and redraws every row.
 */
package com.fenleren.anjizha.feature.employee

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.entities.models.EmployeeModel
import kotlinx.android.synthetic.main.row_employee.view.*

class EmployeeAdapter(
    list: MutableList<EmployeeModel>,
    callBack: OnEmployeeClicked
) : BaseAdapter<EmployeeModel, EmployeeAdapter.OnEmployeeClicked>(list, callBack) {

    // Adds the ask-for-service action on top of the shared BaseAdapterClickers callbacks.
    interface OnEmployeeClicked : BaseAdapterClickers<EmployeeModel> {
        fun onAskEmployeeForService(model: EmployeeModel)
    }

    override fun rowViewHolder(): Int {
        return R.layout.row_employee
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return HolderView(view)
    }

    inner class HolderView: BaseViewHolder<EmployeeModel> {
        constructor(itemView: View): super(itemView)

        override fun bind(model: EmployeeModel?, position: Int) {
            // A null model binds nothing, so the row keeps whatever it last showed.
            model?.let {
                itemView.ivEmployeeImage?.loadServerImage(model.image)
                itemView.tvEmployeeName?.text = model.name
                itemView.tvEmployeeDetails.text = model.description
                itemView.srbEmployee?.rating = model.rate

                // The listener is set again on every bind, so it holds the model of the current
                // row rather than one from a recycled view.
                itemView.btnAskForServiceFromEmployee?.setOnClickListener {
                    if (callBack != null) {
                        callBack?.onAskEmployeeForService(model)
                    }
                }
            }
        }

    }

    // A null list is ignored. Any other list, including an empty one, is copied into a new mutable
    // list and replaces the current one.
    public fun removeAndAllAll(newList: List<EmployeeModel>?){
        newList?.let {
            setList(it.toMutableList())
            notifyDataSetChanged()
        }
    }
}
