/*
 * Shows the employee from a finished order, with image, name, rating and number, and lets the user
 * rate the request. onCreate reads the intent extras before it calls setupView and the click
 * handlers, because they use those values. setupView also starts a silent load of social account
 * links into socialAccountModel, which the social icons read when tapped. The change-view button
 * switches the screen to rating mode. The confirm button validates the comment, sends rateRequest
 * with the comment and the chosen stars, and closes the screen on success.
 */
package com.fenleren.anjizha.feature.successOrder

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.customViews.RoundedImageView
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.hideStatusBar
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.core.utilities.IntentsForActions
import com.fenleren.anjizha.core.utilities.ValidationLayer
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.SocialAccountModel
import com.willy.ratingbar.ScaleRatingBar

class SuccessOrderActivity : BaseActivity() {

    /**
     * Both ids default to 0 when the extra is missing. requestId is the id that rateRequest
     * receives.
     */
    private var requestId = 0
    private var employeeId = 0
    /**
     * Stays null until the social-accounts call succeeds, and until then the social icons ignore
     * taps.
     */
    private var socialAccountModel: SocialAccountModel? = null
    private var employeeName: String = ""
    private var employeeImage: String = ""

    override fun layoutResource(): Int = R.layout.activity_success_order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar()
        // Extra keys must match the sender exactly, including the mixed case of employeeID and
        // employeeRATE. Missing string extras become empty strings.
        requestId = intent.getIntExtra("requestId", 0)
        employeeId = intent.getIntExtra("employeeID", 0)
        employeeName = intent.getStringExtra("employeeName").orEmpty()
        employeeImage = intent.getStringExtra("employeeImage").orEmpty()
        setupView()
        clickers()
        clickerSocial()
    }

    private fun clickerSocial() {
        findViewById<ImageView>(R.id.ivSocialTwitter).setOnClickListener {
            socialAccountModel?.let { model ->
                IntentsForActions.twitter(this, model.twitter)
            }
        }
        findViewById<ImageView>(R.id.ivSocialInsta).setOnClickListener {
            socialAccountModel?.let { model ->
                IntentsForActions.instgram(this, model.instagram)
            }
        }
        findViewById<ImageView>(R.id.ivSocialFace).setOnClickListener {
            socialAccountModel?.let { model ->
                IntentsForActions.facebook(this, model.facebook)
            }
        }
    }

    private fun setupView() {
        // The success callback is the only place that sets socialAccountModel, so if it never runs
        // the social icons stay inactive.
        ParaNormalProcess.silentProcessActivity(this,
            call = { UseCaseImpl().getSocialAccounts() },
            success = { socialAccountModel = it }
        )

        findViewById<RoundedImageView>(R.id.ivEmpImage).loadServerImage(employeeImage)
        findViewById<TextView>(R.id.tvEmpName).text = employeeName
        // The rating arrives as a Double and is narrowed to Float for the bar. A missing extra
        // gives 0.0, so the bar shows no stars.
        findViewById<ScaleRatingBar>(R.id.rateBar).rating = intent.getDoubleExtra("employeeRATE", 0.0).toFloat()
        // For employee id 42 this shows NO:42, and it shows NO:0 when the extra is missing.
        findViewById<TextView>(R.id.tvEmpId).text = "NO:$employeeId"
    }

    private fun clickers() {
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            if (validateRequest())
                makeRequest()
        }

        findViewById<ImageView>(R.id.imageView2).setOnClickListener {
            onBackPressed()
        }
        // Switches the screen from display mode to rating mode. It hides the employee's rating, the ID
        // and this button, and shows the rating input, the comment field and the confirm button.
        findViewById<Button>(R.id.btnChangeView).setOnClickListener {

            findViewById<ScaleRatingBar>(R.id.rateBar).gone()
            findViewById<TextView>(R.id.tvEmpId).gone()
            findViewById<Button>(R.id.btnChangeView).gone()

            findViewById<ScaleRatingBar>(R.id.srbMake).visible()
            findViewById<TextInputLayout>(R.id.tilComment).visible()
            findViewById<Button>(R.id.btnConfirm).visible()
        }
    }

    private fun makeRequest() {
        // The comment and rating are read only when the call runs, and the stars come from
        // srbMake, not the display bar. On success a toast confirms and the screen closes.
        ParaNormalProcess.loadingProcessActivity(this,
            useCase = {
                UseCaseImpl().rateRequest(
                    requestId,
                    findViewById<TextInputEditText>(R.id.tieComment).value(),
                    findViewById<ScaleRatingBar>(R.id.srbMake).rating
                )
            },
            onSuccess = {
                toasting(R.string.success_rate)
                onBackPressed()
            }
        )
    }

    private fun validateRequest(): Boolean {
        // Returns true only when validateEmpty accepts the comment layout and field. Otherwise
        // focus moves to the comment so the user can fill it in.
        var isValidate = false
        if (!ValidationLayer.validateEmpty(
                findViewById(R.id.tilComment), findViewById(R.id.tieComment)
            )
        ) {
            findViewById<TextInputEditText>(R.id.tieComment).requestFocus()
        } else {
            isValidate = true
        }
        return isValidate
    }


}
