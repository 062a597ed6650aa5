/*
 * A service category that Gson reads from the home list, made Parcelable by hand so it can travel
 * in an Intent. writeToParcel and the Parcel constructor must keep the same order and types: int,
 * string, string, float, int. A new field needs adding at the same place in both, or later values
 * are read from the wrong slots.
 */
package com.fenleren.entities.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A service category; handed to SubCategoryActivity as the "relatedModel" extra.
 */
data class HomeServiceModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("rates")
    val rates: Float,
    @SerializedName("services_number")
    val servicesNumber: Int,
) : Parcelable {
    // Reads in the order writeToParcel writes.
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString().orEmpty(),
        source.readString().orEmpty(),
        source.readFloat(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        // writeString accepts null, which Gson can leave in these fields; the reading constructor
        // turns it back into "" through orEmpty.
        dest.writeString(name)
        dest.writeString(image)
        dest.writeFloat(rates)
        dest.writeInt(servicesNumber)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeServiceModel> = object : Parcelable.Creator<HomeServiceModel> {
            override fun createFromParcel(source: Parcel): HomeServiceModel = HomeServiceModel(source)
            override fun newArray(size: Int): Array<HomeServiceModel?> = arrayOfNulls(size)
        }
    }
}
