/*
 * Collects a refund request through a form: the user picks the order date from a dialog, fills the
 * text fields, ticks a consent checkbox and presses send. The send click runs validateRequest, and
 * makeRefundRequest follows only if every check passes. The request goes through UseCaseImpl
 * inside ParaNormalProcess.loadingProcessActivity, whose trailing block shows a success toast and
 * closes the screen. Views are reached through Kotlin synthetic bindings from activity_refund, the
 * layout that layoutResource names.
 */
package com.fenleren.anjizha.feature.refund

import android.app.DatePickerDialog
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.utilities.ValidationLayer
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import kotlinx.android.synthetic.main.activity_refund.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RefundActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status bar takes the app's primary color at runtime instead of relying on the theme.
        window.apply {
            statusBarColor = ContextCompat.getColor(
                this@RefundActivity, R.color.colorPrimary
            )
        }

        setToolbar(this, getString(R.string.refund))

        clickers()

    }

    private fun clickers() {

        // Validation must pass before the request is built, so no call is made with blank or badly
        // formatted fields.
        btnSendRefund.setOnClickListener {
            if (validateRequest())
                makeRefundRequest()
        }
        tieOrderDate.setOnClickListener {
            showPicker()
        }
    }

    private fun showPicker() {

        // Process to get Current Date
        val c = Calendar.getInstance()
        // The dialog opens on today's date. The separate calendar c carries the picked value into
        // the listener.
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val datePickerDialog = DatePickerDialog(this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                c.set(Calendar.YEAR, year)
                // Calendar months and the picker's monthOfYear are both zero-based, so no offset
                // is needed. For example, monthOfYear 2 is formatted as "03".
                c.set(Calendar.MONTH, monthOfYear)
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "yyyy-MM-dd"
                // Locale.US keeps the digits ASCII whatever the device language is, so the
                // yyyy-MM-dd text stays machine-readable.
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                tieOrderDate.setText(sdf.format(c.getTime()))
            }, year, month, day
        )
        datePickerDialog.show()


    }

    private fun makeRefundRequest() {

        ParaNormalProcess.loadingProcessActivity(this, {
            // These are positional arguments, so the order matters: employee id comes before
            // employee name here, although validation checks them the other way round.
            UseCaseImpl().refundRequest(
                tieOrderId.value(),
                tiePhone.value(),
                tieOrderDate.value(),
                tieEmpId.value(),
                tieEmpName.value(),
                tieSubject.value(),
                tieNotes.value()
            )

        }) {

            toasting(this@RefundActivity, R.string.success_request)
            // Finishes the screen after the success toast, returning the user to the previous
            // screen.
            onBackPressed()

        }

    }

    private fun validateRequest(): Boolean {


        // Every check runs without short-circuiting, so every invalid field shows its error at
        // once. Because each failure calls requestFocus, focus ends on the last failing field:
        // with both order id and notes empty, notes keeps focus.
        var isDataValidated = true

        if (!ValidationLayer.validateEmpty(tilOrderId, tieOrderId)) {
            tieOrderId.requestFocus()
            isDataValidated = false
        }
        if (!ValidationLayer.validatePhone(tilPhone, tiePhone)) {
            tiePhone.requestFocus()
            isDataValidated = false
        }
        if (!ValidationLayer.validateEmpty(tilOrderDate, tieOrderDate)) {
            tieOrderDate.requestFocus()
            isDataValidated = false
        }
        if (!ValidationLayer.validateEmpty(tilEmpName, tieEmpName)) {
            tieEmpName.requestFocus()
            isDataValidated = false
        }

        if (!ValidationLayer.validateEmpty(tilEmpId, tieEmpId)) {
            tieEmpId.requestFocus()
            isDataValidated = false
        }
        if (!ValidationLayer.validateEmpty(tilSubject, tieSubject)) {
            tieSubject.requestFocus()
            isDataValidated = false
        }
        if (!ValidationLayer.validateEmpty(tilNotes, tieNotes)) {
            tieNotes.requestFocus()
            isDataValidated = false
        }
        // The consent checkbox has no error layout, so a toast reports it instead, and focus is
        // left unchanged.
        if (!cbRights.isChecked) {
            isDataValidated = false
            toasting(this, "يحب الموافقة على التعهد")
        }

        return isDataValidated

    }

    override fun layoutResource(): Int {
        return R.layout.activity_refund
    }

}
