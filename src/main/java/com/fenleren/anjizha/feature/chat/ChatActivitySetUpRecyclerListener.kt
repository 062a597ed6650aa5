/*
 * Ties PaginationScrollListener to the activity's paging fields: both queries read activity flags,
 * and loadMoreItems marks loading and then fetches.
 */
package com.fenleren.anjizha.feature.chat

import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.utilities.PaginationScrollListener

class ChatActivitySetUpRecyclerListener(
    private val activity: ChatActivity,
    layoutManager: CustomLinearLayoutManager
) : PaginationScrollListener(layoutManager) {

    override fun loadMoreItems() {
        // isLoading() reads this same field, so it reports true before getMoreItems runs; nothing
        // in this class resets it.
        this@ChatActivitySetUpRecyclerListener.activity.isLoading = true
        this@ChatActivitySetUpRecyclerListener.activity.getMoreItems()
    }

    override fun isLastPage(): Boolean {
        return this@ChatActivitySetUpRecyclerListener.activity.isLastPage
    }

    override fun isLoading(): Boolean {
        return this@ChatActivitySetUpRecyclerListener.activity.isLoading
    }
}
