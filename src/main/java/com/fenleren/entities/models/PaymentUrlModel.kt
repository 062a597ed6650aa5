/*
 * Holds the URL that payWithVisa returns for completing payment.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class PaymentUrlModel(
    @SerializedName("payment_url")
    val paymentUrl: String,
)
