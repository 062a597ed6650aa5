/*
 * Binds a list of BanksModel items to row_banks rows through BaseAdapter, which receives the list
 * and the callback. Each row shows the bank's image, title and description. A tap on the whole row
 * goes to onBankClicked, and a tap on the copy icon goes to onCopyClicked.
 */
package com.fenleren.anjizha.feature.banks

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.anjizha.core.customViews.RoundRectImageView
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.entities.models.BanksModel

class BanksAdapter(list: MutableList<BanksModel>, callBack: OnBankClicked) :
    BaseAdapter<BanksModel, BanksAdapter.OnBankClicked?>(list, callBack) {
    override fun rowViewHolder(): Int = R.layout.row_banks

    override fun getViewHolder(view: View): RecyclerView.ViewHolder = HolderView(view)

    interface OnBankClicked : BaseAdapterClickers<BanksModel> {
        fun onBankClicked(model: BanksModel)
        fun onCopyClicked(model: BanksModel)
    }

    inner class HolderView(itemView: View) : BaseViewHolder<BanksModel>(itemView) {
        /**
         * A null model skips the whole block, leaving a recycled row's views and listeners as they
         * were bound for its previous item.
         */
        override fun bind(model: BanksModel?, position: Int) {
            model?.let {
                // The image view is looked up as nullable with a safe call, so a row without ivBnk
                // skips loading.
                itemView.findViewById<RoundRectImageView?>(R.id.ivBnk)?.loadServerImage(it.image)
                itemView.findViewById<TextView>(R.id.tvBankName).text = it.title
                itemView.findViewById<TextView>(R.id.tvBankDescription).text = it.description
                // Listeners are set again on every bind, so a recycled row reports its current
                // model; a null callBack makes taps do nothing.
                itemView.setOnClickListener { callBack?.onBankClicked(model) }
                itemView.findViewById<ImageView>(R.id.ivCopy)
                    .setOnClickListener { callBack?.onCopyClicked(model) }
            }
        }
    }
}
