/*
 * Holds the conditions text that getServiceTerms returns.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class ServiceTermsModel(
    @SerializedName("conditions")
    val conditions: String,
)
