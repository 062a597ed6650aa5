/*
 * The three social account values from settings, each read as a string.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class SocialAccountModel(
    @SerializedName("twitter")
    val twitter: String,
    @SerializedName("instagram")
    val instagram: String,
    @SerializedName("facebook")
    val facebook: String,
)
