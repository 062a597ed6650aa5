/*
 * Plain string list whose rows are text views built in code. A tap calls back with the row's
 * position, so the caller can look up the chosen string in its own list.
 */
package com.fenleren.anjizha.dialogSingle

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One label a row; a tap reports the row's position.
 */
class SingleChoiceAdapter(
    private val list: List<String>,
    private val callback: OnSingleClicked
) : RecyclerView.Adapter<SingleChoiceAdapter.LabelVh>() {

    interface OnSingleClicked {
        fun onClicked(position: Int)
    }

    class LabelVh(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelVh {
        /**
         * 16 dp converted to pixels, used on all four sides of each row.
         */
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        val label = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding, padding, padding)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        return LabelVh(label)
    }

    override fun onBindViewHolder(holder: LabelVh, position: Int) {
        holder.label.text = list[position]
        // bindingAdapterPosition is read at tap time, so it stays correct if rows moved after
        // binding.
        holder.label.setOnClickListener { callback.onClicked(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = list.size
}
