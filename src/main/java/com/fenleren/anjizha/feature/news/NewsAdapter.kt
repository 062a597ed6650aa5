/*
 * Fills each news row from a NewsModel and forwards taps to a callback. BaseAdapter gets the list
 * and callback, and uses getViewHolder and rowViewHolder to build rows from the row_news layout.
 * HolderView.bind sets the title, category, image and a plain-text description. It also wires the
 * service button and the whole row to the two callback methods.
 */
package com.fenleren.anjizha.feature.news

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseAdapter
import com.fenleren.anjizha.core.base.BaseViewHolder
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.entities.models.NewsModel

class NewsAdapter(list: MutableList<NewsModel>, callBack: OnNewsClicked) :
    BaseAdapter<NewsModel, NewsAdapter.OnNewsClicked>(list, callBack) {

    inner class HolderView(itemView: View) : BaseViewHolder<NewsModel>(itemView) {

        @Suppress("DEPRECATION")
        override fun bind(model: NewsModel?, position: Int) {
            // A null model leaves the row's views unchanged, so a reused view keeps the values
            // from its previous bind.
            model?.let { it ->
                itemView.findViewById<TextView>(R.id.tvTitle)?.text = it.name
                itemView.findViewById<TextView>(R.id.tvCategory).text = it.categoryName
                itemView.findViewById<ImageView>(R.id.ivPhoto)?.loadServerImage(it.image)
                // The description is parsed as HTML and flattened to plain text, so tags are
                // dropped and entities such as &amp; become characters.
                itemView.findViewById<TextView>(R.id.tvDesc)?.text =
                    Html.fromHtml(it.description).toString()
                // Listeners are set again on every bind, so a reused holder reports the model it
                // currently shows.
                itemView.findViewById<TextView>(R.id.btnAskForService)?.setOnClickListener {
                    callBack?.onNewsAskForService(model)
                }
                itemView.setOnClickListener {
                    callBack?.onNewsClicked(model)
                }
            }
        }
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder = HolderView(view)

    override fun rowViewHolder(): Int = R.layout.row_news

    /**
     * Extends BaseAdapterClickers with the two row actions that bind invokes.
     */
    interface OnNewsClicked : BaseAdapterClickers<NewsModel> {
        fun onNewsClicked(model: NewsModel)
        fun onNewsAskForService(model: NewsModel)
    }

}
