/*
 * Carries a bottom-sheet option's id, title and optional drawable resource id in a form that can
 * go into a Parcel, and turns it into an Option with a loaded drawable once a Context is at hand.
 * The Parcel constructor must read the fields in the order writeToParcel writes them: id, title,
 * then the nullable icon.
 */
package com.fenleren.anjizha.core.customViews.modalBottomSheet

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import androidx.core.content.res.ResourcesCompat

class OptionRequest(val id:Int, val title: String, val icon: Int?) : Parcelable {
    @SuppressLint("UseCompatLoadingForDrawables")
    internal fun toOption(context: Context): Option {
        // A null icon gives a null drawable, and the resource is resolved against the context's
        // current theme.
        val draw =icon?.let { ResourcesCompat.getDrawable(context.resources, it, context.theme) }
        return Option(id,title,draw)
    }
    /**
     * The string template turns a null read into the text "null", so title is never null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        "${source.readString()}",
        source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        // writeValue records whether the icon is null, so a null icon comes back as null.
        dest.writeValue(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionRequest> = object : Parcelable.Creator<OptionRequest> {
            override fun createFromParcel(source: Parcel): OptionRequest {
                return OptionRequest(source)
            }

            override fun newArray(size: Int): Array<OptionRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

}
