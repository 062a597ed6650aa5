/*
 * Shows home services as rows of image, name, star rating and service count, each with two buttons
 * that hand the row's model to the callback. BaseAdapter receives the list and callback along with
 * the row layout and holder factory defined here. removeAndAllAll swaps in a whole new list and
 * redraws every row.
 */
package com.fenleren.anjizha.feature.main

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.entities.models.HomeServiceModel
import com.willy.ratingbar.ScaleRatingBar

class HomeServicesAdapter(list: MutableList<HomeServiceModel>, callBack: OnHomeServiceClicked) :
    BaseAdapter<HomeServiceModel, HomeServicesAdapter.OnHomeServiceClicked>(list, callBack) {

    override fun rowViewHolder() = R.layout.row_home_serivce

    override fun getViewHolder(view: View) = HolderView(view)

    inner class HolderView(itemView: View) : BaseViewHolder<HomeServiceModel>(itemView) {
        // A null model leaves the row's views as they were. Listeners are set again on each bind,
        // so a recycled row reports the model it now shows.
        override fun bind(model: HomeServiceModel?, position: Int) {
            if (model != null) {
                itemView.findViewById<ImageView>(R.id.ivServiceImage)?.loadServerImage(model.image)
                itemView.findViewById<TextView>(R.id.tvServiceName)?.text = model.name
                itemView.findViewById<ScaleRatingBar>(R.id.srbService)?.rating = model.rates
                // With servicesNumber 5 this reads "(5 " followed by the service string and ")".
                itemView.findViewById<TextView>(R.id.tvServiceCount)?.text =
                    "(${model.servicesNumber} ${itemView.context.getString(R.string.service)})"
                itemView.findViewById<Button>(R.id.btnAskForService)?.setOnClickListener {
                    callBack?.askForService(model)
                }
                itemView.findViewById<TextView>(R.id.btnAskForQuestion)?.setOnClickListener {
                    callBack?.askForQuestion(model)
                }
            }
        }
    }

    fun removeAndAllAll(newList: MutableList<HomeServiceModel>?) {
        if (newList != null) {
            // toMutableList copies newList, so later changes the caller makes to it do not reach
            // the adapter. A null list changes nothing.
            list = newList.toMutableList()
            notifyDataSetChanged()
        }
    }

    interface OnHomeServiceClicked :
        BaseAdapter.BaseAdapterClickers<HomeServiceModel> {
        fun askForService(model: HomeServiceModel)
        fun askForQuestion(model: HomeServiceModel)
    }

}
