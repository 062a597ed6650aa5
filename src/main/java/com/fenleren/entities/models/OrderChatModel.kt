package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

/**
 * The order an employee sends in the chat; type "new" means it still waits for payment.
 */
data class OrderChatModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("services")
    val services: List<ServiceChatModel>,
    @SerializedName("time")
    val time: String,
    @SerializedName("time_type")
    val timeType: String,
    @SerializedName("cost")
    val cost: String,
)
