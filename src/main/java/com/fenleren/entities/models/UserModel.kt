/*
 * The stored user; loadApiToken hands this token to the request interceptor.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class UserModel(
    @SerializedName("token")
    val token: String,
)
