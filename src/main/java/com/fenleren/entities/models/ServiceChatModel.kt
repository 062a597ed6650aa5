/*
 * A service name inside an order, shared by chat orders and order details.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class ServiceChatModel(
    @SerializedName("name")
    val name: String,
)
