/*
 * One notification from the paged list. The date arrives as a ready string and is not parsed.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class NotificationModel(
    @SerializedName("title")
    val title: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("date")
    val date: String,
)
