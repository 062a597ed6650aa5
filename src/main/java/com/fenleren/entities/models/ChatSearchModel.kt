/*
 * One chat search hit: the matched message and the history page holding it.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class ChatSearchModel(
    @SerializedName("message")
    val message: String,
    @SerializedName("page_number")
    val pageNumber: Int,
)
