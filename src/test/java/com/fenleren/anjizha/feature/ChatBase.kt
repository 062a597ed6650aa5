package com.fenleren.anjizha.feature

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.AppTestBase
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.chat.ChatActivity
import com.fenleren.anjizha.feature.messages.MessagesActivity
import kotlinx.coroutines.Job
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Helpers for the chat tests: requests of the logged-in user and their chat, opened as the user does. */
abstract class ChatBase : AppTestBase() {
    lateinit var chatScreen: ActivityController<ChatActivity>

    /** Opens the chat of the request [id] from the messages list, once its socket rooms are joined. */
    fun openChat(id: Int): ChatActivity {
        val list = launch(MessagesActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rvMessages)
        waitUntil("requests") { rowWith(rv, "# $id") != null }
        rowWith(rv, "# $id")!!.performClick()
        chatScreen = Robolectric.buildActivity(ChatActivity::class.java, nextStarted()).setup()
        val chat = chatScreen.get()
        assertTrue(server.awaitJoin("request_$id") && server.awaitJoin("room_${server.request(id).roomId}"))
        // A history page still loading would replace the rows that arrive meanwhile.
        waitUntil("history loads") { chat.scopeMain.coroutineContext[Job]!!.children.none { it.isActive } }
        return chat
    }

    fun rowWith(rv: RecyclerView, text: String): View? =
        (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { texts(it).any { t -> t.contains(text) } }

    /** The shown view under [root] whose text is [text]. */
    fun viewWith(root: View, text: String): View? = when {
        root.visibility != View.VISIBLE -> null
        root is android.widget.TextView && root.text.toString() == text -> root
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWith(root.getChildAt(it), text) }
        else -> null
    }

    /** Picks [text] in the bottom sheet that [activity] shows. */
    fun option(activity: androidx.fragment.app.FragmentActivity, text: Int) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("options") as androidx.fragment.app.DialogFragment
        viewWith(sheet.requireDialog().window!!.decorView, activity.getString(text))!!.performClick()
    }

    /** Answers the picker that [activity] opened last with [file]. */
    fun pick(activity: android.app.Activity, file: java.io.File) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_GET_CONTENT }.intent
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
    }

    /** Waits for a chat row showing [text], scrolling through the rows. */
    fun row(chat: ChatActivity, text: String): View {
        var at = 0
        waitUntil("a row with $text") {
            rowWith(chat.rvChat, text) != null || false.also { chat.rvChat.scrollToPosition(at++ % maxOf(1, chat.adapter.itemCount)) }
        }
        return rowWith(chat.rvChat, text)!!
    }
}
