/*
 * Drives a two-step phone number change. The welcome view takes a number, which is validated,
 * stored in currentPhone and sent with the fixed country code to request an SMS; after that the
 * confirm view is shown. The confirm view collects a code spread over four fields, joins the
 * fields and submits the code with the same number and country code. One CountDownTimer is shared
 * by the send, resend and edit paths: it counts sixty seconds, then swaps the timer view for the
 * resend option. currentPhone must be set by the first step before resend or confirm can use it.
 */
package com.fenleren.anjizha.feature.changePhone

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.hideStatusBar
import com.fenleren.anjizha.core.extentions.sequenceEditText
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.core.utilities.ValidationLayer
import com.fenleren.anjizha.feature.aboutApp.AboutAppActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl

class ChangePhoneActivity : BaseActivity() {
    override fun layoutResource(): Int {
        return R.layout.activity_change_phone
    }

    /**
     * Holds at most one countdown. Each new start, the edit-phone tap and onDestroy cancel it, so
     * an old timer cannot toggle views later.
     */
    private var counterTimer: CountDownTimer? = null
    private val countryCode = "+966"
    /**
     * Stays empty until checkPhoneForFirstStep passes validation. Resend and confirm reuse it, so
     * it has to match the number the SMS was requested for.
     */
    private var currentPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideStatusBar()

        initView()

        clickers()
    }

    override fun onDestroy() {
        // Cancelling first stops onTick and onFinish from running against an activity that is
        // being destroyed.
        counterTimer?.cancel()
        super.onDestroy()
    }

    private fun initView() {
        val et1 = findViewById<EditText>(R.id.etN1)
        val et2 = findViewById<EditText>(R.id.etN2)
        val et3 = findViewById<EditText>(R.id.etN3)
        val et4 = findViewById<EditText>(R.id.etN4)
        val btnConfirm = findViewById<Button>(R.id.btnOkInActivation)
        // Chains the four code fields and the confirm button through the shared sequenceEditText
        // extension.
        et1.sequenceEditText(et2, et3, et4, btnConfirm)
    }

    private fun clickers() {
        findViewById<Button>(R.id.btnOkInWelcome).setOnClickListener {
            checkPhoneForFirstStep()
            startTimer()
        }
        findViewById<Button>(R.id.btnOkInActivation).setOnClickListener {
            checkCodeForSecondStep()
        }

        findViewById<ImageView>(R.id.ivEditPhone).setOnClickListener {
            findViewById<LinearLayout>(R.id.viewConfirm).gone()
            findViewById<LinearLayout>(R.id.viewInfo).gone()
            findViewById<LinearLayout>(R.id.viewWelcome).visible()
            // Returning to the welcome view stops the countdown, so onFinish cannot switch the
            // resend views while the number is being edited.
            counterTimer?.cancel()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.viewResendCode).setOnClickListener {
            resendCode()
        }
        findViewById<TextView>(R.id.tvTerms).setOnClickListener {
            // The only extra is an Int, so the loop below takes its Int branch.
            val pairs = arrayOf<Pair<String, Any>>("targetType" to 2)
            val intent = Intent(this, AboutAppActivity::class.java)
            // Each extra is put with the putExtra overload matching its runtime type
            for (pair in pairs) {
                Log.e("STARTAC", " ${pair.first}  ${pair.second}")
                when (val second = pair.second) {
                    is String -> intent.putExtra(pair.first, second)
                    is Int -> intent.putExtra(pair.first, second)
                    is Double -> intent.putExtra(pair.first, second)
                    is Boolean -> intent.putExtra(pair.first, second)
                    is Parcelable -> intent.putExtra(pair.first, second)
                    else -> throw IllegalStateException("unDefined Type in Intent")
                }
            }
            startActivity(intent)
        }
    }

    private fun resendCode() {
        // Requests a new SMS for the stored number and country code; the trailing block restarts
        // the countdown.
        ParaNormalProcess.loadingProcessActivity(this, {
            UseCaseImpl().sendSmsForChangePhone(
                countryCode, currentPhone
            )
        }) {
            startTimer()
        }
    }

    private fun startTimer() {
        findViewById<LinearLayout>(R.id.viewTimer).visible()
        findViewById<LinearLayout>(R.id.viewResendCode).gone()
        counterTimer?.cancel()

        // Runs 60000 ms with 1000 ms ticks. For example, with 42500 ms left the label reads "42"
        // plus the seconds string, because integer division drops the remainder.
        counterTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tvTimer).text = "" + millisUntilFinished / 1000 + " " + getString(R.string.second)
            }

            override fun onFinish() {

                findViewById<LinearLayout>(R.id.viewResendCode).visible()
                findViewById<LinearLayout>(R.id.viewTimer).gone()
            }
        }.start()
    }

    private fun checkPhoneForFirstStep() {
        // An invalid number returns here before currentPhone is assigned, so the earlier value
        // stays.
        if (!ValidationLayer.validatePhone(findViewById<EditText>(R.id.etPhone))) return
        currentPhone = findViewById<EditText>(R.id.etPhone).value()
        ParaNormalProcess.loadingProcessActivity(this, {
            UseCaseImpl().sendSmsForChangePhone(
                countryCode, currentPhone
            )
        }) {

            // Shows the country code and the number separated by one space.
            findViewById<TextView>(R.id.tvCurrentPhone).text = "$countryCode $currentPhone"

            findViewById<LinearLayout>(R.id.viewWelcome).gone()
            findViewById<LinearLayout>(R.id.viewInfo).gone()
            findViewById<LinearLayout>(R.id.viewConfirm).visible()
        }
    }

    /**
     * Checks the fields in order and returns false at the first one that fails, so the fields
     * after it are not checked.
     */
    private fun validateCode(): Boolean {
        if (!ValidationLayer.validateEmpty(findViewById<EditText>(R.id.etN1))) return false
        if (!ValidationLayer.validateEmpty(findViewById<EditText>(R.id.etN2))) return false
        if (!ValidationLayer.validateEmpty(findViewById<EditText>(R.id.etN3))) return false
        return ValidationLayer.validateEmpty(findViewById<EditText>(R.id.etN4))
    }

    private fun checkCodeForSecondStep() {
        if (validateCode()) {
            // Joins the fields in order from etN1 to etN4; for example, entries 1, 2, 3 and 4 give
            // "1234".
            val smsCode = findViewById<EditText>(R.id.etN1).value() +
                    findViewById<EditText>(R.id.etN2).value() +
                    findViewById<EditText>(R.id.etN3).value() +
                    findViewById<EditText>(R.id.etN4).value()

            ParaNormalProcess.loadingProcessActivity(this, {
                UseCaseImpl().changePhone(
                    countryCode, currentPhone, smsCode
                )
            }) {
                // Stopping the countdown once the phone is changed keeps onFinish from showing the
                // resend option; an empty or refused code leaves it running.
                counterTimer?.cancel()
                toasting(R.string.success_request)
                // After the success message, leaves the screen through the same back path as the
                // back icon.
                onBackPressed()
            }
        }

    }
}
