/*
 * Covers the two ways of paying an order from the chat: a card payment through a web page, and a
 * bank transfer with an uploaded receipt. payOrder sends an order into the open chat, presses that
 * row's pay button and picks the method, and the test then follows the screen it starts. The card
 * test plays the page's round trip by hand: it posts to the server and passes the answer to the
 * JavaScript interface. It then hands the web activity's result back to the chat. The bank test
 * fills the transfer form step by step and checks what the server received.
 */
package com.fenleren.anjizha.feature

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.bankTransfer.BankTransferActivity
import com.fenleren.anjizha.feature.banks.BanksListActivity
import com.fenleren.anjizha.feature.chat.ChatActivity
import com.fenleren.anjizha.feature.paymentWebView.MyJavaScriptInterface
import com.fenleren.anjizha.feature.paymentWebView.PaymentWebViewActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class PaymentTest : ChatBase() {

    /** Sends an order to the open chat and picks [method] from its pay button's sheet; answers the order id. */
    private fun payOrder(chat: ChatActivity, id: Int, service: String, method: Int): Int {
        // The order costs 150 and has one service, so its row reads 1 followed by the service
        // name.
        val order = server.sendOrder(id, "150", listOf(service))
        row(chat, "1 - $service").findViewById<View>(R.id.btnConfirmAndPay)!!.performClick()
        option(chat, method)
        return order
    }

    @Test
    fun cardResultReturnsToChat() {
        logIn(newPhone())
        val id = newRequest()
        val chat = openChat(id)
        // A valid card number makes the order current. A two-digit one leaves it new and shows the
        // error text.
        for ((ok, card) in listOf(true to "4111 1111 1111 1111", false to "12")) {
            // Each pass names the service differently, so row finds this pass's order rather than
            // the earlier one.
            val order = payOrder(chat, id, "Pipe $ok", R.string.pay_card)
            val asked = nextStarted()
            val page = launch(PaymentWebViewActivity::class.java, asked)
            val web = shadowOf(page.findViewById<WebView>(R.id.wvPayment))
            val url = asked.getStringExtra("paymentUrl")!!
            assertEquals(url, web.lastLoadedUrl)
            // The page's form posts the card; its answer calls window.Android.postMessage.
            val answer = (URL("$url/done").openConnection() as HttpURLConnection).run {
                // Writing a body with doOutput set turns this into a POST to the page's done
                // address.
                doOutput = true
                outputStream.write("card=$card".toByteArray())
                inputStream.reader().readText()
            }
            // Takes the object literal passed to stringify in the returned script; the lazy match
            // ends at the first closing brace and parenthesis.
            val json = Regex("stringify\\((\\{.*?\\})\\)").find(answer)!!.groupValues[1]
            (web.getJavascriptInterface("Android") as MyJavaScriptInterface).postMessage(json)
            // Posting the message must close the payment page.
            assertTrue(page.isFinishing)
            // Robolectric does not deliver results between activities by itself, so the page's
            // result is handed to the chat here.
            shadowOf(chat).receiveResult(asked, shadowOf(page).resultCode, shadowOf(page).resultIntent)
            val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
            assertTrue(shown.contains(chat.getString(if (ok) R.string.success_payment else R.string.error_payment)))
            assertEquals(if (ok) "current" else "new", server.orders.first { it.id == order }.status)
        }
    }

    @Test
    fun bankTransferWithReceipt() {
        // Granted first so picking the receipt does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE)
        logIn(newPhone())
        val id = newRequest()
        val chat = openChat(id)
        val order = payOrder(chat, id, "Paint", R.string.pay_bank)
        chatScreen.pause()
        val banks = follow() as BanksListActivity
        val rv = banks.findViewById<RecyclerView>(R.id.rvBanks)!!
        waitUntil("banks") { rowWith(rv, "Second Bank") != null }
        // The copy icon puts that bank's account text on the clipboard, checked just below.
        rowWith(rv, "Second Bank")!!.findViewById<View>(R.id.ivCopy)!!.performClick()
        val clip = (banks.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("SA0420000000002000300040", clip.getItemAt(0).text)
        rowWith(rv, "Second Bank")!!.performClick()

        val form = follow() as BankTransferActivity
        val send = form.findViewById<View>(R.id.btnSendRequest)!!
        send.performClick()
        // Sending an empty form flags both the name and the receipt fields.
        assertNotNull(form.findViewById<TextInputLayout>(R.id.tilEmpName)!!.error)
        assertNotNull(form.findViewById<TextInputLayout>(R.id.tilProfilePic)!!.error)
        form.findViewById<EditText>(R.id.tieEmpName)!!.setText("Sara")
        form.findViewById<EditText>(R.id.tieBankName)!!.setText("My Bank")
        form.findViewById<EditText>(R.id.tieAccountNumber)!!.setText("777")
        form.findViewById<View>(R.id.tieProfilePic)!!.performClick()
        // Answers the file chooser with a small file holding the text receipt, which the server
        // must later serve back.
        pick(form, File(form.filesDir, "receipt.png").apply { writeText("receipt") })
        waitUntil("receipt picked") { form.findViewById<EditText>(R.id.tieProfilePic)!!.text.isNotEmpty() }
        val toasts = ShadowToast.shownToastCount()
        send.performClick()
        // Every field is filled but the pledge box is unticked, so sending only adds one toast.
        assertEquals("refused without the pledge", toasts + 1, ShadowToast.shownToastCount())

        form.findViewById<CheckBox>(R.id.cbRights)!!.isChecked = true
        send.performClick()
        waitUntil("sent") { form.isFinishing }
        // The form sent for this order carries the second bank's id and the three typed fields.
        val sent = server.forms["orders/bank-transfer"]!!.first { it["order_id"] == "$order" }
        assertEquals(listOf("2", "Sara", "My Bank", "777"), listOf("bank_id", "user_name", "bank_name", "account_number").map { sent[it] })
        // transfer_image is a URL that reads back the uploaded file's content.
        assertEquals("receipt", URL(sent["transfer_image"]).readText())
        // A submitted transfer leaves the order waiting.
        assertEquals("waiting", server.orders.first { it.id == order }.status)

        server.refusePayment(id)
        // Once the server refuses the payment, the chat must show a row containing that text.
        row(chat, "was refused")
    }
}
