/*
 * Shows a tech-support form that collects name, email, phone, subject and message and sends them
 * through UseCaseImpl().contactUs. A tap on the send button first runs validateRequest, and
 * makeTheRequest runs only when that returns true. The request is wrapped in
 * ParaNormalProcess.loadingProcessActivity, whose trailing lambda shows the success toast and
 * leaves the screen.
 */
package com.fenleren.anjizha.feature.contactUs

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
import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tints the status bar with the primary color before the toolbar is set up with the
        // support title.
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        setToolbar(getString(R.string.tech_support))

        clickers()
    }

    private fun clickers() {
        btnSendSupport.setOnClickListener {
            if (validateRequest()) {
                makeTheRequest()
            }
        }
    }

    private fun makeTheRequest() {
        ParaNormalProcess.loadingProcessActivity(this, {
            // The arguments are passed as name, email, phone, message, then subject, so any change
            // to the contactUs parameter order must be matched here.
            UseCaseImpl().contactUs(
                tieName.value(),
                tieEmail.value(),
                tiePhone.value(),
                tieMessageNotes.value(),
                tieSubject.value()
            )
        }) {
            toasting(R.string.success_request)
            onBackPressed()
        }
    }

    private fun validateRequest(): Boolean {
        // Every check runs even after one fails. Each failing field requests focus in turn, so the
        // last failing field keeps focus; for example, if name and phone both fail, phone ends up
        // focused.
        var isValid = true

        if (!ValidationLayer.validateEmpty(tilName, tieName)) {
            isValid = false
            tieName.requestFocus()
        }
        if (!ValidationLayer.validateEmail(tilEmail, tieEmail)) {
            isValid = false
            tieEmail.requestFocus()
        }
        if (!ValidationLayer.validatePhone(tilPhone, tiePhone)) {
            isValid = false
            tiePhone.requestFocus()
        }
        if (!ValidationLayer.validateEmpty(tilSubject, tieSubject)) {
            isValid = false
            tieSubject.requestFocus()
        }
        if (!ValidationLayer.validateEmpty(tilMessageNotes, tieMessageNotes)) {
            isValid = false
            tieMessageNotes.requestFocus()
        }
        // The checkbox must be ticked. When it is not, a toast is shown instead of moving focus,
        // and the request is still blocked.
        if (!cbRights.isChecked) {
            isValid = false
            toasting("يحب الموافقة على التعهد")
        }

        return isValid
    }

    override fun layoutResource() = R.layout.activity_contact_us
}
