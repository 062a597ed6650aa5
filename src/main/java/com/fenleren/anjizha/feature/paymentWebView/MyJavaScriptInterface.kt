/*
 * Bridges a WebView page's JavaScript postMessage calls to the OnPaymentResponse callback,
 * forwarding each string unchanged and logging it; only @JavascriptInterface methods are visible
 * to page scripts.
 */
package com.fenleren.anjizha.feature.paymentWebView

import android.util.Log
import android.webkit.JavascriptInterface

import org.json.JSONException

class MyJavaScriptInterface(private val callBack: OnPaymentResponse) {


    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(value : String){
        callBack.onPostPayment(value)

        Log.e("PAYMENT"," $value")


    }




    interface OnPaymentResponse {
        @Throws(JSONException::class)
        fun onPostPayment(value : String)


    }
}
