/*
 * Small artist entry that Gson deserializes and that Android passes between components as a
 * Parcelable.
 */
package com.torlatro.android.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class ArtistCard(

    @SerializedName("id")
    val id: Long,

    @SerializedName("name")
    val name: String,

    @SerializedName("artistId")
    val artistId: String? = null,

    @SerializedName("poster")
    val poster: String? = null,

    ) : BaseComponentData(), Parcelable {

    /**
     * Fields are written in a fixed order that createFromParcel reads back, so changing one side
     * without the other corrupts the data.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(artistId)
        dest.writeString(poster)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ArtistCard> {
        /**
         * name is non-null, so a parcel holding a null name throws a NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): ArtistCard = ArtistCard(
            id = parcel.readLong(),
            name = parcel.readString()!!,
            artistId = parcel.readString(),
            poster = parcel.readString()
        )
        override fun newArray(size: Int): Array<ArtistCard?> = arrayOfNulls(size)
    }

}
