/*
 * Applies a fetched history page by recording its number, replacing the adapter's list, and then
 * scrolling to the page's last item after delays.
 */
package com.fenleren.anjizha.feature.chat

import com.fenleren.entities.models.ChatModel

import kotlinx.coroutines.delay

import timber.log.Timber

suspend fun ChatActivity.loadChatHistoryPage(loadedPage: Int, list: List<ChatModel>?) {
    // A null list leaves currentPage and the adapter unchanged.
    if (list != null) {

        this.currentPage = loadedPage

        this.adapter.addMoreInListWithClearOther(list)

        delay(1000)
        Timber.e("TEST DELAY getChatFromPage")

        // scroll to last item
        this.rvChat.postDelayed(ScrollToLastItemRunnable(this, list), 100)

    }
}
