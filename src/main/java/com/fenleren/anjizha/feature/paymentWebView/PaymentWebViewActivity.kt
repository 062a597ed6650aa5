package com.fenleren.anjizha.feature.paymentWebView

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import kotlinx.android.synthetic.main.activity_payment_web_view.*
import org.json.JSONObject

/**
 * Shows the payment page. The page reports its outcome through window.Android.postMessage with a
 * JSON object such as {"success":true}; the caller gets it as the "isSuccess" extra.
 */
class PaymentWebViewActivity : BaseActivity(), MyJavaScriptInterface.OnPaymentResponse {

    override fun layoutResource(): Int = R.layout.activity_payment_web_view

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWhiteActivity()
        setToolbar(getString(R.string.payment_page_title))
        wvPayment.settings.javaScriptEnabled = true
        wvPayment.webViewClient = WebViewClient()
        wvPayment.addJavascriptInterface(MyJavaScriptInterface(this), "Android")
        wvPayment.loadUrl(intent.getStringExtra("paymentUrl") ?: "")
    }

    override fun onPostPayment(value: String) {
        val isSuccess = JSONObject(value).optBoolean("success")
        // postMessage arrives on a WebView thread.
        runOnUiThread {
            setResult(RESULT_OK, Intent().putExtra("isSuccess", isSuccess))
            finish()
        }
    }
}
