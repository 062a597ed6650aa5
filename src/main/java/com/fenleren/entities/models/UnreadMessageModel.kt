package com.fenleren.entities.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The user's unread chat count and the banner shown on entering home (the "unreadMessage" extra).
 * A banner tap opens adsLink when adsLinkType is "external_link".
 */
data class UnreadMessageModel(
    @SerializedName("unread_chats_count")
    val unreadChatsCount: Int,
    @SerializedName("ads_image")
    val adsImage: String,
    @SerializedName("ads_link_type")
    val adsLinkType: String,
    @SerializedName("ads_link")
    val adsLink: String,
) : Parcelable {
    // Reads in the order writeToParcel writes.
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString().orEmpty(),
        source.readString().orEmpty(),
        source.readString().orEmpty()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(unreadChatsCount)
        dest.writeString(adsImage)
        dest.writeString(adsLinkType)
        dest.writeString(adsLink)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnreadMessageModel> = object : Parcelable.Creator<UnreadMessageModel> {
            override fun createFromParcel(source: Parcel): UnreadMessageModel = UnreadMessageModel(source)
            override fun newArray(size: Int): Array<UnreadMessageModel?> = arrayOfNulls(size)
        }
    }
}
