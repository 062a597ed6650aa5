/*
 * Fills and sends the contact, complaint, refund, provider registration and change-phone screens
 * against the fake server, and checks the exact field map each submission delivers. form launches
 * a screen and sets its text fields and pledge box. send clicks the button and reads the newest
 * entry under that server path, while refused checks that a bad form neither closes nor reaches
 * the server. The phone test checks that a wrong SMS code leaves the user's number alone and that
 * the right code replaces it.
 */
package com.fenleren.anjizha.feature

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import com.fenleren.anjizha.AppTestBase
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.changePhone.ChangePhoneActivity
import com.fenleren.anjizha.feature.complain.ComplainActivity
import com.fenleren.anjizha.feature.contactUs.ContactUsActivity
import com.fenleren.anjizha.feature.more.RegAsProviderActivity
import com.fenleren.anjizha.feature.refund.RefundActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Locale

class FormsTest : AppTestBase() {

    /**
     * Pledge defaults to checked, so a form is valid unless a test leaves a field out or passes
     * pledge = false.
     */
    private fun <T : Activity> form(type: Class<T>, vararg fields: Pair<Int, String>, pledge: Boolean = true): T =
        launch(type).also { a ->
            fields.forEach { (id, value) -> a.findViewById<TextView>(id).text = value }
            a.findViewById<CheckBox>(R.id.cbRights).isChecked = pledge
        }

    /** Sends the form and answers what the server received. */
    private fun send(a: Activity, button: Int, path: String): Map<String, String> {
        // Counts the earlier submissions to the path, so index before is the entry this click
        // adds; with none yet it is 0, and the first entry is read.
        val before = server.forms[path]?.size ?: 0
        a.click(button)
        // The test takes the screen finishing, together with the success toast, as proof that the
        // send completed.
        waitUntil("$path sent") { a.isFinishing }
        assertEquals(a.getString(R.string.success_request), lastToast())
        return server.forms[path]!![before]
    }

    /** Clicks [button] and checks that the form stays, with nothing sent. */
    private fun refused(a: Activity, button: Int, path: String) {
        // Stays null when the path was never sent, and null still equals null afterwards if
        // nothing arrives.
        val before = server.forms[path]?.size
        a.click(button)
        // Five rounds of 100 ms main-looper time and 50 ms real sleep give any send that did start
        // time to reach the server before the checks run.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        assertFalse(a.isFinishing)
        assertEquals(before, server.forms[path]?.size)
    }

    private fun Activity.error(layout: Int) = findViewById<TextInputLayout>(layout).error

    @Test
    fun sendsContactComplaintAndRefund() {
        val phone = newPhone()
        val contact = form(ContactUsActivity::class.java, R.id.tieName to "Ali", R.id.tieEmail to "ali@example.com",
            R.id.tiePhone to phone, R.id.tieSubject to "Late", R.id.tieMessageNotes to "Nobody came")
        assertEquals(mapOf("name" to "Ali", "email" to "ali@example.com", "phone" to phone, "subject" to "Late",
            "message" to "Nobody came"), send(contact, R.id.btnSendSupport, "contact-us"))

        val complaint = form(ComplainActivity::class.java, R.id.tieEmpName to "Omar", R.id.tieEmpId to "3",
            R.id.tiePhone to phone, R.id.tieSubject to "Rude", R.id.tieComplainNotes to "He shouted")
        assertEquals(mapOf("employee_name" to "Omar", "employee_id" to "3", "user_phone" to phone,
            "complaint_subject" to "Rude", "complaint_statement" to "He shouted"), send(complaint, R.id.btnSendComplain, "complaint"))

        val refund = form(RefundActivity::class.java, R.id.tieOrderId to "1201", R.id.tiePhone to phone, R.id.tieEmpId to "3",
            R.id.tieEmpName to "Omar", R.id.tieSubject to "Refund", R.id.tieNotes to "Not done")
        // The order date is set through the date picker rather than typed; its month argument is
        // zero-based, so 0 arrives as month 01 in the sent date.
        refund.click(R.id.tieOrderDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(2024, 0, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("order_id" to "1201", "phone" to phone, "date" to "2024-01-05", "employee_id" to "3",
            "employee_name" to "Omar", "subject" to "Refund", "notes" to "Not done"), send(refund, R.id.btnSendRefund, "refund"))
    }

    @Test
    fun registersProviderWithThreeFiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val phone = newPhone()
        val a = form(RegAsProviderActivity::class.java, R.id.tieEmpName to "Huda", R.id.tieEmail to "huda@example.com",
            R.id.tiePhone to phone, R.id.tieBankName to "Rajhi", R.id.tieAccountNumber to "12345", R.id.tieIPan to "SA0012",
            R.id.tiePassword to "secret1", R.id.tieRePassword to "secret1")
        // Each of the three file fields opens a content picker, and each picked file ends in a
        // byte equal to its index, so each upload key can be matched to its own file.
        val files = listOf(R.id.tieProfilePic, R.id.tieNationalId, R.id.tieCv).mapIndexed { i, field ->
            val file = File.createTempFile("pick$i", ".pdf").apply { writeBytes(byteArrayOf(1, 2, i.toByte())) }
            a.click(field)
            shadowOf(Looper.getMainLooper()).idle()
            val pick = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            assertEquals(file.name, a.text(field))
            file
        }
        val sent = send(a, R.id.btnSendRequest, "provider-registration")
        // The file keys hold server URLs, so they are left out here and checked by downloading
        // them below.
        assertEquals(mapOf("name" to "Huda", "email" to "huda@example.com", "phone" to phone, "bank_name" to "Rajhi",
            "account_number" to "12345", "iban" to "SA0012", "password" to "secret1", "password_confirm" to "secret1"),
            sent - listOf("image", "identity_image", "cv_image"))
        listOf("image", "identity_image", "cv_image").forEachIndexed { i, key ->
            assertArrayEquals(files[i].readBytes(), URL(sent[key]).readBytes())
        }
    }

    @Test
    fun refusesMissingFieldOrPledge() {
        val phone = newPhone()
        val contact = form(ContactUsActivity::class.java, R.id.tieName to "Ali", R.id.tieEmail to "ali@example.com",
            R.id.tiePhone to phone, R.id.tieSubject to "Late", R.id.tieMessageNotes to "Nobody came", pledge = false)
        // With the pledge unchecked, only a toast explains the refusal.
        refused(contact, R.id.btnSendSupport, "contact-us")
        assertEquals("يحب الموافقة على التعهد", lastToast())

        // The complaint lacks a subject, the refund lacks a date, and the provider form lacks its
        // files and a matching repeated password; each gap is flagged on its input layout.
        val complaint = form(ComplainActivity::class.java, R.id.tieEmpName to "Omar", R.id.tieEmpId to "3",
            R.id.tiePhone to phone, R.id.tieComplainNotes to "He shouted")
        refused(complaint, R.id.btnSendComplain, "complaint")
        assertNotNull(complaint.error(R.id.tilSubject))

        val refund = form(RefundActivity::class.java, R.id.tieOrderId to "1201", R.id.tiePhone to phone, R.id.tieEmpId to "3",
            R.id.tieEmpName to "Omar", R.id.tieSubject to "Refund", R.id.tieNotes to "Not done")
        refused(refund, R.id.btnSendRefund, "refund")
        assertNotNull(refund.error(R.id.tilOrderDate))

        val provider = form(RegAsProviderActivity::class.java, R.id.tieEmpName to "Huda", R.id.tieEmail to "huda@example.com",
            R.id.tiePhone to phone, R.id.tieBankName to "Rajhi", R.id.tieAccountNumber to "12345", R.id.tieIPan to "SA0012",
            R.id.tiePassword to "secret1", R.id.tieRePassword to "secret2")
        refused(provider, R.id.btnSendRequest, "provider-registration")
        assertNotNull(provider.error(R.id.tilProfilePic))
        assertNotNull(provider.error(R.id.tilRePassword))
    }

    @Test
    fun changesPhoneWithSmsCode() {
        val old = newPhone()
        logIn(old)
        val user = server.userOf(old)!!
        val a = launch(ChangePhoneActivity::class.java)
        val fresh = newPhone()
        a.findViewById<TextView>(R.id.etPhone).text = fresh
        a.click(R.id.btnOkInWelcome)
        waitUntil("the code step") { a.findViewById<android.view.View>(R.id.viewConfirm).isShown }
        // The code step shows the new number after the country prefix.
        assertEquals("+966 $fresh", a.text(R.id.tvCurrentPhone))

        fun enter(code: String) {
            // Each of the four code boxes takes one digit.
            listOf(R.id.etN1, R.id.etN2, R.id.etN3, R.id.etN4).forEachIndexed { i, id -> a.findViewById<TextView>(id).text = code.substring(i, i + 1) }
            a.click(R.id.btnOkInActivation)
        }
        val code = server.lastCode(fresh)!!
        // Adding one modulo 10000 and padding to four digits always gives a different four-digit
        // code; for example, 9999 becomes 0000.
        enter(String.format(Locale.ROOT, "%04d", (code.toInt() + 1) % 10000))
        waitUntil("the wrong code refused") { lastToast() == "The code is not correct" }
        // The refused code must leave the stored user's phone unchanged.
        assertEquals(old, user.phone)
        // After 61 seconds of main-looper time, the resend option must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        assertEquals(android.view.View.VISIBLE, a.findViewById<android.view.View>(R.id.viewResendCode).visibility)
        enter(code)
        waitUntil("the phone changed") { a.isFinishing }
        assertEquals(a.getString(R.string.success_request), lastToast())
        // The same user record now holds the new number.
        assertEquals(fresh, user.phone)
    }
}
