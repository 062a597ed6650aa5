/*
 * Drives ChatActivity through Robolectric against the fake server that ChatBase reaches. Each test
 * logs in a fresh phone, seeds one or more requests and their messages on the server, and opens
 * the chat from the messages list. It then waits on rows, adapter counts or server state. Server
 * calls such as employeeSays, assignEmployee, deactivate and cancel push socket events into the
 * open chat, while user actions go out and are read back from server.messages or server.request.
 * History pages hold ten rows, and the paging and search tests count on that.
 */
package com.fenleren.anjizha.feature

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.chatSearch.ChatSearchActivity
import com.fenleren.anjizha.feature.complain.ComplainActivity
import com.fenleren.anjizha.feature.successOrder.SuccessOrderActivity
import com.willy.ratingbar.ScaleRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

class ChatTest : ChatBase() {

    @Test
    fun historySendAndLive() {
        logIn(newPhone())
        val id = newRequest()
        // Twelve messages make a full first page of ten plus a second page of two.
        repeat(12) { server.employeeSays(id, "old $it") }
        val chat = openChat(id)
        row(chat, "old 11")
        val inserted = mutableListOf<Pair<Int, Int>>()
        var told = chat.adapter.itemCount
        // Mirrors the adapter's notifications into told, so after the reload below the inserts and
        // removals it was told about can be checked against the real item count.
        chat.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = chat.adapter.itemCount }
            override fun onItemRangeInserted(start: Int, count: Int) { inserted += start to count; told += count }
            override fun onItemRangeRemoved(start: Int, count: Int) { told -= count }
        })
        chat.rvChat.scrollToPosition(9)
        // Scrolling near the end loads page 2, which must arrive as one inserted range of two rows
        // at index 10, right after the ten rows of page 1.
        waitUntil("page 2") { chat.adapter.itemCount == 12 }
        assertEquals(10 to 2, inserted.last())
        chat.rvChat.scrollToPosition(11)
        row(chat, "old 0")
        assertTrue(chat.isLastPage)

        chat.audioRecordView.messageView.setText("hello there")
        chat.audioRecordView.sendView.performClick()
        row(chat, "hello there")
        assertEquals("user", server.messages.last().senderType)

        server.employeeSays(id, "live one")
        row(chat, "live one")

        // A new employee makes the chat reload its history from page 1, so the sent and live rows
        // drop out and ten rows remain.
        server.assignEmployee(id, 2)
        waitUntil("history loaded again") { chat.adapter.itemCount == 10 }
        assertEquals(10, told)
        server.employeeSays(id, "after reload")
        row(chat, "after reload")
    }

    @Test
    fun attachmentsUploadAndFileDownloads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA)
        logIn(newPhone())
        val chat = openChat(newRequest())
        // Only the newest server message counts, and only if it has the given file type, so each
        // wait below sees just the upload it triggered.
        fun sent(type: String) = server.messages.lastOrNull()?.takeIf { it.fileType == type }
        for ((option, type) in listOf("Gallery" to "image", "File" to "file")) {
            chat.audioRecordView.attachmentView.performClick()
            viewWith(chat.window.decorView, option)!!.performClick()
            // The picked file holds its own type name as text, so reading the uploaded URL back
            // proves that the bytes reached the server, not only the message.
            pick(chat, File(chat.filesDir, "picked.$type").apply { writeText(type) })
            waitUntil("$type sent") { sent(type) != null }
            assertEquals(type, java.net.URL(sent(type)!!.file).readText())
        }
        chat.audioRecordView.cameraView.performClick()
        val camera = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera result carries a bitmap in the data extra; with the gallery image already
        // sent, the count of image messages reaches two.
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        waitUntil("photo sent") { server.messages.count { it.fileType == "image" } == 2 }

        val record = chat.audioRecordView.recordView
        // Presses the record button for ms milliseconds and fills the recorder's output file while
        // it is held, so a voice upload has content; returns the recorder, or null if none was
        // made.
        fun hold(ms: Long): MediaRecorder? {
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            val recorder = chat.mediaRecorder?.also { File(shadowOf(it).outputPath).writeText("voice") }
            Thread.sleep(ms)
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
            return recorder
        }
        // A press released at once must still release the recorder; the final count below shows it
        // sends nothing.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(hold(0)).state)
        hold(2100)
        waitUntil("voice sent") { sent("voice") != null }
        assertTrue(sent("voice")!!.duration >= 2)

        val file = server.messages.first { it.fileType == "file" }.file!!
        // The file name label in the row starts with a space, so the match needs that space;
        // clicking the label should queue a download of the file's server URL.
        row(chat, file.substringAfterLast('/')).let { viewWith(it, " " + file.substringAfterLast('/'))!!.performClick() }
        val download = shadowOf(chat.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).getRequest(0)
        assertEquals(file, shadowOf(download).uri.toString())

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE)
        // Without storage read permission no recorder is made, and the permission is requested
        // instead.
        assertNull(hold(2100))
        assertTrue(READ_EXTERNAL_STORAGE in shadowOf(chat).lastRequestedPermission.requestedPermissions)
        // Waits 1.5 s of real time for any stray upload, then checks that of the three holds only
        // the 2.1 s one sent a voice message.
        val settled = System.currentTimeMillis() + 1500
        waitUntil("uploads settle") { System.currentTimeMillis() > settled }
        assertEquals(1, server.messages.count { it.fileType == "voice" })
    }

    @Test
    fun searchLoadsTheFoundPage() {
        logIn(newPhone())
        val id = newRequest()
        // The needle is the oldest of thirteen messages, so with ten per page it is only on page 2
        // and not in the first page loaded.
        server.employeeSays(id, "the needle")
        repeat(12) { server.employeeSays(id, "hay $it") }
        val chat = openChat(id)
        row(chat, "hay 11")
        chat.findViewById<View>(R.id.ivOptionSearch)!!.performClick()
        // Searching in upper case for a lower-case message checks that the search ignores case;
        // the search screen is opened with the intent the chat started.
        chat.findViewById<EditText>(R.id.etSearch)!!.run { setText("NEEDLE"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val asked = nextStarted()
        val search = launch(ChatSearchActivity::class.java, asked)
        val found = search.findViewById<RecyclerView>(R.id.rvSearch)!!
        waitUntil("found") { rowWith(found, "the needle") != null }
        rowWith(found, "the needle")!!.performClick()
        // The result the search screen set on the row click is handed back to the chat as if that
        // screen had returned, and the chat then loads the page holding the match.
        shadowOf(chat).receiveResult(asked, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        row(chat, "the needle")
        // The found page replaces the rows of page 1, so the newest message is no longer shown.
        assertEquals(null, rowWith(chat.rvChat, "hay 11"))

        // Page 3 lies past the two pages that thirteen messages fill, so the chat ends up with no
        // rows.
        shadowOf(chat).receiveResult(asked, android.app.Activity.RESULT_OK, Intent().putExtra("PageNumber", 3))
        waitUntil("an empty page") { chat.adapter.itemCount == 0 }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
    }

    @Test
    fun messageActionsAndEmployeeInfo() {
        logIn(newPhone())
        val id = newRequest()
        val msg = server.employeeSays(id, "keep this")
        val chat = openChat(id)
        // Long-clicks the message and fires the chosen popup item through the menu's listener, as
        // a tap on the item would.
        fun choose(item: Int) {
            row(chat, "keep this").performLongClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        fun star() = row(chat, "keep this").findViewById<View>(R.id.ivOtherSpecial)!!.visibility
        // Choosing favourite twice toggles the server's special flag from 1 back to 0, and the
        // row's star is shown and then hidden to match.
        choose(R.id.option_fav)
        waitUntil("marked") { server.messages.first { it.id == msg }.special == 1 && star() == View.VISIBLE }
        choose(R.id.option_fav)
        waitUntil("unmarked") { server.messages.first { it.id == msg }.special == 0 && star() == View.GONE }

        choose(R.id.option_share)
        val share = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("keep this", share.getStringExtra(Intent.EXTRA_TEXT))
        choose(R.id.option_copy)
        val clip = (chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("keep this", clip.getItemAt(0).text)

        row(chat, "keep this").findViewById<View>(R.id.ivOtherProfileImage)!!.performClick()
        val info = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(info.containsAll(listOf("Ahmed Ali", "NO:1")))
    }

    @Test
    fun requestStatusOverTheSocket() {
        logIn(newPhone())
        val id = newRequest(taken = false)
        val chat = openChat(id)
        val input = chat.audioRecordView.messageView
        // A request that is not taken starts as pending, and the input stays disabled until an
        // employee is assigned over the socket.
        waitUntil("disabled while pending") { !input.isEnabled }
        server.assignEmployee(id, 2)
        waitUntil("active") { input.isEnabled && chat.findViewById<TextView>(R.id.tvEmployeeName)!!.text == "Omar Saleh" }
        server.deactivate(id)
        waitUntil("deactivated") { !input.isEnabled }
        server.cancel(id)
        waitUntil("cancel dialog") {
            ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).contains(chat.getString(R.string.request_canceled)) } == true
        }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOkay)!!.performClick()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun optionsComplainChangeEmployeeAndFinish() {
        logIn(newPhone())
        val id = newRequest()
        val chat = openChat(id)
        val more = chat.findViewById<View>(R.id.ivOptionMore)!!
        more.performClick()
        option(chat, R.string.complain)
        assertEquals(ComplainActivity::class.java.name, nextStarted().component!!.className)

        more.performClick()
        option(chat, R.string.change_emp)
        // Changing the employee asks first: the status stays approved until the dialog's positive
        // button is pressed, and only then becomes pending.
        assertEquals("approved", server.request(id).status)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("employee released") { server.request(id).status == "pending" }

        server.assignEmployee(id, 3)
        // A system message marks the work as done; after that, finishing the order opens the
        // rating screen for this request and the server marks the request finished.
        server.showEnd(id)
        row(chat, "The work is done")
        more.performClick()
        option(chat, R.string.finish_order)
        val rate = nextStarted()
        assertEquals(SuccessOrderActivity::class.java.name, rate.component!!.className)
        assertEquals(id, rate.getIntExtra("requestId", 0))
        assertEquals(3.5f, launch(SuccessOrderActivity::class.java, rate).findViewById<ScaleRatingBar>(R.id.rateBar)!!.rating)
        assertEquals("finished", server.request(id).status)
    }

    @Test
    fun rowsBySenderAndFileTypeWithFooter() {
        logIn(newPhone())
        val id = newRequest()
        server.employeeSays(id, "plain")
        // Four rows result: a plain employee message, an order with two services, the end system
        // message and the user's own message.
        server.sendOrder(id, "150", listOf("Wash", "Dry"), "3", "days")
        server.showEnd(id)
        val chat = openChat(id)
        chat.audioRecordView.messageView.setText("mine")
        chat.audioRecordView.sendView.performClick()
        assertNotNull(row(chat, "mine").findViewById(R.id.tvMeMessage))
        assertEquals(View.GONE, row(chat, "plain").findViewById<View>(R.id.viewOrderChat)!!.visibility)
        val order = row(chat, "1 - Wash")
        assertEquals("1 - Wash \n2 - Dry \n", order.findViewById<TextView>(R.id.tvOrderService)!!.text)
        assertTrue(texts(order).containsAll(listOf("3 days", "150 " + chat.getString(R.string.sar))))
        assertEquals(View.VISIBLE, order.findViewById<View>(R.id.btnConfirmAndPay)!!.visibility)
        val system = row(chat, "The work is done").findViewById<View>(R.id.tvSystemMessage)!!
        assertEquals(0xFFF9B421.toInt(), (system.background as ColorDrawable).color)

        // A loading footer is an extra row with a progress bar; removing it must bring the count
        // back to the four messages.
        chat.adapter.addLoadingFooter()
        chat.rvChat.scrollToPosition(chat.adapter.itemCount - 1)
        waitUntil("footer") { (0 until chat.rvChat.childCount).any { chat.rvChat.getChildAt(it).findViewById<View>(R.id.progressBar) != null } }
        chat.adapter.removeLoadingFooter()
        assertEquals(4, chat.adapter.itemCount)
    }

    @Test
    fun ignoresStatusOfAnotherRequest() {
        logIn(newPhone())
        val first = newRequest()
        val second = newRequest()
        // The first chat is closed before the second opens, so a status event for the first
        // request must leave the second chat's input enabled.
        openChat(first).onBackPressed()
        val chat = openChat(second)
        server.deactivate(first)
        server.employeeSays(second, "still here")
        row(chat, "still here")
        assertTrue(chat.audioRecordView.messageView.isEnabled)
    }
}
