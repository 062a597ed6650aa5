package com.fenleren.anjizha.core.mutual

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of a row_loading footer row; nothing is bound to it.
 */
class LoadingVh(itemView: View) : RecyclerView.ViewHolder(itemView)
