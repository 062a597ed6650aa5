/*
 * Checks the messages list end to end. It loads requests in pages, newest first, refreshes on a
 * swipe, and opens the chat for a tapped row with the extras the chat reads. Five requests are
 * made and only the last is taken, so the expected order is the reverse of creation.
 */
package com.fenleren.anjizha.feature

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.chat.ChatActivity
import com.fenleren.anjizha.feature.messages.MessagesActivity
import com.fenleren.anjizha.feature.messages.MessagesAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MessagesTest : ChatBase() {

    @Test
    fun pagesRefreshesAndOpensChat() {
        logIn(newPhone())
        // Only index 4 is taken, which later decides the chat extras.
        val ids = List(5) { newRequest(taken = it == 4) }
        val activity = launch(MessagesActivity::class.java)
        val rv = activity.findViewById<RecyclerView>(R.id.rvMessages)!!
        fun shown() = (rv.adapter as MessagesAdapter).list.map { it?.id }
        // All five requests, newest first, must arrive across the paged loads.
        waitUntil("two pages") { shown() == ids.reversed() }

        val added = newRequest(taken = false)
        // The refresh listener is a private field, so reflection reads it and calls onRefresh as a
        // swipe would.
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.strMessages)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh only four rows remain: added, then ids[4], ids[3] and ids[2].
        waitUntil("refresh") { shown() == (listOf(added) + ids.reversed()).take(4) }

        rowWith(rv, "# ${ids[4]}")!!.performClick()
        val chat = nextStarted()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(ids[4], chat.getIntExtra("requestId", 0))
        assertTrue(chat.getBooleanExtra("isRequestActive", false))
        assertEquals(server.request(ids[4]).roomId, chat.getIntExtra("roomId", 0))
        assertEquals("Ahmed Ali", chat.getStringExtra("employeeName"))
        // A taken request opens as active, with the end-order button switched off.
        assertFalse(chat.getBooleanExtra("isShowEndOrder", true))
    }
}
