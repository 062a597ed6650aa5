/*
 * Holds the id of the request that requestService created.
 */
package com.fenleren.entities.models

import com.google.gson.annotations.SerializedName

data class CreationServiceModel(
    @SerializedName("id")
    val id: Int,
)
