/*
 * One sub-service from the paged list, fetched by its parent id.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class SubServiceModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("description")
    val description: String,
)
