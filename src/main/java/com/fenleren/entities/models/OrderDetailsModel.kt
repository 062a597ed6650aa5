/*
 * The full order from orders/details: status, payment type, cost as a string, and its services.
 * Each service is a ServiceChatModel holding only a name.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class OrderDetailsModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("created_at_format")
    val createdAtFormat: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("payment_type")
    val paymentType: String,
    @SerializedName("cost")
    val cost: String,
    @SerializedName("services")
    val services: List<ServiceChatModel>,
)
