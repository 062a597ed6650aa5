package com.fenleren.anjizha.feature.chat

import com.fenleren.entities.models.ChatModel

// scrolls the chat list to the last item of the loaded page
class ScrollToLastItemRunnable(
    private val activity: ChatActivity,
    private val list: List<ChatModel>
) : Runnable {

    /**
     * Targets index size minus one, so a 20-item page scrolls to 19; an empty page scrolls nowhere.
     */
    override fun run() {
        if (this.list.isNotEmpty()) this.activity.rvChat.smoothScrollToPosition(this.list.size - 1)
    }
}
