/*
 * One row of the paged order list: id, formatted creation date and payment type.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class OrderModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("created_at_format")
    val createdAtFormat: String,
    @SerializedName("payment_type")
    val paymentType: String,
)
