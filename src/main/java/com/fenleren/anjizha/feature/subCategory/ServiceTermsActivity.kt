/*
 * Shows the terms for one target and lets the user accept them to send a request or refuse and go
 * back. onCreate reads the type and target id from the intent extras, wires the two buttons, then
 * fetches the terms through ParaNormalProcess.viewProcessActivity and writes them into the text
 * view. Accepting sends requestService with the same type and id through loadingProcessActivity.
 * Its result opens a success dialog whose action restarts HomeActivity as a new task and closes
 * this screen.
 */
package com.fenleren.anjizha.feature.subCategory

import android.content.Intent
import android.os.Bundle
import android.text.Html

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.dialogs.AppDialogs
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.feature.home.HomeActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.CreationServiceModel
import com.fenleren.entities.models.ServiceTermsModel

import kotlinx.android.synthetic.main.activity_service_terms.*

import timber.log.Timber

class ServiceTermsActivity : BaseActivity() {


    private var type: String? = ""
    private var isService: Boolean = false
    /**
     * -1 is the value used when the intent carries no "targetId" extra, and it is passed unchanged
     * to both use case calls.
     */
    private var targetId: Int = -1
    private var serviceTerms: String? = ""
    override fun layoutResource(): Int = R.layout.activity_service_terms

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWhiteActivity(this)
        setToolbar(this, getString(R.string.ask_service_terms))

        // The extras are read before launching(), which passes type and targetId to the terms
        // fetch.
        isService = intent.getBooleanExtra("isService", false)
        type = intent.getStringExtra("serviceType")
        targetId = intent.getIntExtra("targetId", -1)
        serviceTerms = intent.getStringExtra("serviceTerms")

        clickers()
        Timber.e(" $targetId - $type ")

        launching()

    }

    private fun launching() {
        ParaNormalProcess.viewProcessActivity<ServiceTermsModel>(
            this,
            { UseCaseImpl().getServiceTerms(type, targetId) },
            {
                // The HTML conditions are parsed and then turned back into a plain String, so the
                // tags are dropped and only their text is shown, without styling.
                tvServiceTerms.text = Html.fromHtml(it?.conditions).toString()
            }
        )
    }


    private fun clickers() {

        btnOk.setOnClickListener { createRequest() }

        btnRefuse.setOnClickListener { onBackPressed() }
    }


    private fun createRequest() {


        // The result model is handed to afterSendRequest, which shows the same dialog whatever the
        // model holds.
        ParaNormalProcess.loadingProcessActivity<CreationServiceModel>(this,
            { UseCaseImpl().requestService(targetId, type!!) }
        ) { afterSendRequest(it) }
    }

    private fun afterSendRequest(it: CreationServiceModel?) {

        AppDialogs.showInfoDialog(
            this,
            getString(R.string.success_requesting),
            getString(R.string.success_requesting_info),
            R.drawable.ic_done_state,
            false
        ) {
            // Go back to home as a fresh task
            startActivity(Intent(this, HomeActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
                // HomeActivity becomes the root and Back cannot return to this flow. finish() then
                // ends this screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }.show()
    }
}
