package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

/**
 * One request of the user with its chat room and assigned employee. status "approved" means the
 * chat is open; requestType "employee" means the user asked for this employee by name.
 */
data class MessagesModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("status")
    val status: String,
    @SerializedName("request_type")
    val requestType: String,
    @SerializedName("current_room_id")
    val currentRoomId: Int,
    @SerializedName("employee_id")
    val employeeId: Int,
    @SerializedName("employee_name")
    val employeeName: String,
    @SerializedName("employee_image")
    val employeeImage: String,
    @SerializedName("employee_rate")
    val employeeRate: Double,
    @SerializedName("is_show_end_order")
    val isShowEndOrder: Boolean,
)
