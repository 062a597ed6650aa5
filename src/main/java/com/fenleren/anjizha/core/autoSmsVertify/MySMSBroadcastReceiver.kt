/*
 * Turns SMS retriever broadcasts into listener calls. The receiver gets its listener through
 * initOTPListener, and each matching broadcast with a success or timeout status is routed to that
 * listener.
 */
package com.fenleren.anjizha.core.autoSmsVertify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import timber.log.Timber

/**
 * Receives the SMS retriever's broadcast: on success hands the message's 4-digit code to the
 * listener, on timeout tells it so.
 */
class MySMSBroadcastReceiver : BroadcastReceiver() {

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
        fun onOTPTimeOut()
    }

    private var otpListener: OTPReceiveListener? = null

    /**
     * Without this call, codes and timeouts are still read but reported to no one.
     */
    fun initOTPListener(listener: OTPReceiveListener) {
        otpListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        // Other actions, a missing extras bundle or a status that is not a Status are dropped
        // without any callback.
        val extras = intent.extras ?: return
        @Suppress("DEPRECATION")
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
                // Takes the first run of exactly four digits not touching other digits. For
                // example, in "Code 12345 or 6789" the five-digit run is skipped and 6789 is
                // returned.
                val code = Regex("(?<!\\d)\\d{4}(?!\\d)").find(message)?.value
                Timber.e("SMS code ==> $code")
                // A message with no such code produces no listener call at all.
                if (code != null) otpListener?.onOTPReceived(code)
            }
            CommonStatusCodes.TIMEOUT -> otpListener?.onOTPTimeOut()
        }
    }
}
