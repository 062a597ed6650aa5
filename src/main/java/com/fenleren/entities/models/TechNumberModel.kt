/*
 * A named phone number from the settings list of tech numbers.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class TechNumberModel(
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String,
)
