/*
 * Shows a list of SubServiceModel rows in a RecyclerView through BaseAdapter, which takes the row
 * layout from rowViewHolder and creates each holder through getViewHolder. Each holder fills in
 * the image, name and description views and passes a tap on its row to the callback's
 * onSubCategoryClicked.
 */
package com.fenleren.anjizha.feature.subCategory

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.anjizha.core.customViews.RoundRectImageView
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.entities.models.SubServiceModel

class SubCategoryAdapter(
    list: List<SubServiceModel>,
    callBack: OnSubCategoryClicked,
) : BaseAdapter<SubServiceModel, SubCategoryAdapter.OnSubCategoryClicked>(list, callBack) {


    override fun rowViewHolder(): Int = R.layout.row_subcategory

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return HolderView(view)
    }

    inner class HolderView(itemView: View) : BaseViewHolder<SubServiceModel>(itemView) {
        /**
         * A null model leaves the row's views untouched. Each view lookup is null-checked, so a
         * layout that lacks one of these ids just skips that field.
         */
        override fun bind(model: SubServiceModel?, position: Int) {
            model?.let {
                itemView.findViewById<RoundRectImageView>(R.id.ivSubServiceImage)?.let { iv ->
                    iv.loadServerImage(it.image)
                }
                itemView.findViewById<TextView>(R.id.tvSubServiceName)?.let {
                    it.text = model.name
                }
                itemView.findViewById<TextView>(R.id.tvSubServiceDescription)?.let {
                    it.text = model.description
                }

                // The listener is set again on every bind, so a recycled row always reports the
                // model it shows now. callBack is nullable, and when it is null a tap does
                // nothing.
                itemView.setOnClickListener {
                    callBack?.onSubCategoryClicked(model)
                }

            }
        }

    }

    interface OnSubCategoryClicked : BaseAdapter.BaseAdapterClickers<SubServiceModel> {
        fun onSubCategoryClicked(model: SubServiceModel)
    }

}
