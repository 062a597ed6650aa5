/*
 * Runnable that smoothly scrolls the chat list back to position 0.
 */
package com.fenleren.anjizha.feature.chat

class ChatActivityScrollToTopRunnable(
    private val activity: ChatActivity
) : Runnable {
    override fun run() {
        this.activity.rvChat.smoothScrollToPosition(0)
    }
}
