package com.fenleren.anjizha.core.utilities

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the last rows come into view, unless a page is loading or the last
 * one is in.
 */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    abstract fun loadMoreItems()
    abstract fun isLastPage(): Boolean
    abstract fun isLoading(): Boolean

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val total = layoutManager.itemCount
        if (total == 0 || isLoading() || isLastPage()) return
        if (layoutManager.findLastVisibleItemPosition() >= total - VISIBLE_THRESHOLD) loadMoreItems()
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 2
    }
}
