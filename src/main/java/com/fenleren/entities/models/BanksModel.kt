/*
 * Gson fills one bank option from JSON, for example mapping account_number to accountNumber. All
 * six fields are non-null.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class BanksModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("account_number")
    val accountNumber: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("iban")
    val iban: String,
)
