/*
 * Receives a fetched history list, which may be null, and forwards it to loadChatHistoryPage
 * together with the page number it was built for.
 */
package com.fenleren.anjizha.feature.chat

import com.fenleren.entities.models.ChatModel

import kotlinx.coroutines.launch

// shows a fetched history page on the main scope
class ChatActivityFetchLoadedHistoryCallback(
    private val activity: ChatActivity,
    private val loadedPage: Int
) : (List<ChatModel>?) -> Unit {

    override fun invoke(list: List<ChatModel>?) {
        // A coroutine is needed because loadChatHistoryPage is suspending and waits before
        // scrolling.
        this.activity.scopeMain.launch {
            this@ChatActivityFetchLoadedHistoryCallback.activity
                .loadChatHistoryPage(this@ChatActivityFetchLoadedHistoryCallback.loadedPage, list)
        }
    }
}
