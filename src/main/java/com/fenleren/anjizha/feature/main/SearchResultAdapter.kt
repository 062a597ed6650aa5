/*
 * Lists search results by name and reports a tapped row's model through OnSearchItemClicked. Rows
 * are read straight from the list passed in, so changes to that list show once the caller notifies
 * the adapter.
 */
package com.fenleren.anjizha.feature.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenleren.anjizha.R
import com.fenleren.entities.models.SearchHomeModel

class SearchResultAdapter(
    val list: MutableList<SearchHomeModel>,
    val callback: OnSearchItemClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnSearchItemClicked {
        fun onItemSearchClicked(model: SearchHomeModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SearchResultVh(
            LayoutInflater.from(parent.context).inflate(R.layout.row_search_result, parent, false)
        )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? SearchResultVh)?.bind(list[position])
    }

    inner class SearchResultVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: SearchHomeModel) {
            itemView.findViewById<TextView>(R.id.tvItemName).text = model.name
            // The click listener is replaced on each bind, so a recycled row reports its current
            // model.
            itemView.setOnClickListener { callback.onItemSearchClicked(model) }
        }
    }
}
