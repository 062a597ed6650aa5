package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

/**
 * The uploaded file's URL, sent on as the "file" of a chat message.
 */
data class UploadChatModel(
    @SerializedName("file")
    val file: String,
)
