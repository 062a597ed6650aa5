/*
 * Gson maps one chat message from snake_case JSON keys onto camelCase properties. These cover the
 * sender's details, seen state, an attachment with its type and duration, and an optional linked
 * order.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

/**
 * specialMessage is the only var, so it can change after parsing. file and order are the only
 * nullable fields.
 */
data class ChatModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("room_id")
    val roomId: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("sender_id")
    val senderId: Int,
    @SerializedName("sender_type")
    val senderType: String,
    @SerializedName("sender_image")
    val senderImage: String,
    @SerializedName("sender_name")
    val senderName: String,
    @SerializedName("seen")
    val seen: Int,
    @SerializedName("file_type")
    val fileType: String,
    @SerializedName("file")
    val file: String?,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("special_message")
    var specialMessage: Int,
    @SerializedName("time")
    val time: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("order")
    val order: OrderChatModel?
)
