/*
 * Collects a complaint form with employee name, id, phone, subject, notes and a consent checkbox,
 * then submits it. The send button runs validateRequest and calls makeComplain through
 * loadingProcessActivity only when that returns true. The completion callback shows a success
 * toast and closes the screen with onBackPressed. Field errors appear on the TextInputLayouts that
 * are passed to ValidationLayer.
 */
package com.fenleren.anjizha.feature.complain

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
import kotlinx.android.synthetic.main.activity_complain.*

class ComplainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        setToolbar(getString(R.string.complain))
        clickers()
    }

    private fun clickers() {
        btnSendComplain.setOnClickListener {
            if (validateRequest())
                makeComplainRequest()
        }
    }

    private fun makeComplainRequest() {
        // Field values are read when the lambda runs, not when the button is pressed.
        ParaNormalProcess.loadingProcessActivity(this, {
            UseCaseImpl().makeComplain(tieEmpName.value(), tieEmpId.value(), tiePhone.value(), tieSubject.value(), tieComplainNotes.value())
        }) {
            toasting(R.string.success_request)
            // Leaves the screen only after the request has completed.
            onBackPressed()
        }
    }

    // Every field is checked so each one shows its own error
    private fun validateRequest(): Boolean {
        var valid = true
        // Each failing check requests focus in turn, so the last failing field keeps it. If phone
        // and subject both fail, subject ends up focused.
        if (!ValidationLayer.validatePhone(tilPhone, tiePhone)) {
            tiePhone.requestFocus()
            valid = false
        }
        if (!ValidationLayer.validateEmpty(tilEmpName, tieEmpName)) {
            tieEmpName.requestFocus()
            valid = false
        }
        if (!ValidationLayer.validateEmpty(tilEmpId, tieEmpId)) {
            tieEmpId.requestFocus()
            valid = false
        }
        if (!ValidationLayer.validateEmpty(tilSubject, tieSubject)) {
            tieSubject.requestFocus()
            valid = false
        }
        if (!ValidationLayer.validateEmpty(tilComplainNotes, tieComplainNotes)) {
            tieComplainNotes.requestFocus()
            valid = false
        }
        // Runs after the field checks, so their errors are already shown. An unchecked box rejects
        // the form even when every field is valid.
        if (!cbRights.isChecked) {
            toasting("يحب الموافقة على التعهد")
            return false
        }
        return valid
    }


    override fun layoutResource(): Int {
        return R.layout.activity_complain
    }
}
