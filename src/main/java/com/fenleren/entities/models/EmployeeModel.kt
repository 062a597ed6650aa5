/*
 * One entry of the paged employee list. Gson reads each field from its named JSON key, with rate
 * as a Float.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class EmployeeModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("rate")
    val rate: Float,
)
