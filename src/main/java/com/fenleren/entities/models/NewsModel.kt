/*
 * A news item from the paged news list, Parcelable by hand for Intent extras. Four strings follow
 * the id, so swapping two writes or two reads throws no error but silently mixes name, category,
 * image and description. Keep writeToParcel and the Parcel constructor in the same order.
 */
package com.fenleren.entities.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A news item; handed to NewsDetailsActivity as the "relatedModel" extra. description is HTML.
 */
data class NewsModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("category_name")
    val categoryName: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("description")
    val description: String,
) : Parcelable {
    // Reads in the order writeToParcel writes.
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString().orEmpty(),
        source.readString().orEmpty(),
        source.readString().orEmpty(),
        source.readString().orEmpty()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(categoryName)
        dest.writeString(image)
        // A null string written here comes back as "" through the reading constructor's orEmpty.
        dest.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsModel> = object : Parcelable.Creator<NewsModel> {
            override fun createFromParcel(source: Parcel): NewsModel = NewsModel(source)
            override fun newArray(size: Int): Array<NewsModel?> = arrayOfNulls(size)
        }
    }
}
