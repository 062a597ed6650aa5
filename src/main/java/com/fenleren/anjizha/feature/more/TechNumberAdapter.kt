/*
 * Shows TechNumberModel rows with a name and a phone, and passes the tapped row's model to the
 * caller through OnTechNumberClicked; BaseAdapter holds the list and the callback.
 */
package com.fenleren.anjizha.feature.more

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.entities.models.TechNumberModel

class TechNumberAdapter(list: List<TechNumberModel>, callBack: OnTechNumberClicked) : BaseAdapter<TechNumberModel, TechNumberAdapter.OnTechNumberClicked>(list, callBack) {

    override fun rowViewHolder(): Int = R.layout.row_tech_number

    override fun getViewHolder(view: View): RecyclerView.ViewHolder = HolderView(view)

    interface OnTechNumberClicked : BaseAdapter.BaseAdapterClickers<TechNumberModel> {
        fun onNumberClicked(model: TechNumberModel)
    }

    inner class HolderView(itemView: View) : BaseViewHolder<TechNumberModel>(itemView) {

        override fun bind(model: TechNumberModel?, position: Int) {
            // A null model leaves the row's old text and click listener in place, which carries
            // over when a view is recycled.
            model?.let { tech: TechNumberModel ->
                itemView.findViewById<TextView>(R.id.tvTechTitle)?.let { view: TextView ->
                    view.text = tech.name
                }

                itemView.findViewById<TextView>(R.id.tvSubTitle)?.let { view: TextView ->
                    view.text = tech.phone
                }

                // The listener is set again on each bind, so a recycled row reports its current
                // model; with no callBack, taps are ignored.
                itemView.setOnClickListener {
                    callBack?.onNumberClicked(tech)
                }
            }
        }
    }

}
