/*
 * Holds a video item read from JSON by Gson and makes it Parcelable so it can be passed between
 * Android components. writeToParcel and Creator.createFromParcel must handle the fields in the
 * same order. Strings are written and read directly. Each nullable Long, Int or Boolean is
 * preceded by an Int flag: 0 for null, 1 for present. CREATOR exposes the Creator to the platform.
 */
package com.torlatro.android.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideoMedia(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("uploadId")
    val uploadId: String? = null,
    @SerializedName("processed")
    val processed: Boolean? = null,
    @SerializedName("duration")
    val duration: Int? = null,
    @SerializedName("accessUrl")
    val accessUrl: String? = null,
    @SerializedName("thumbnailUrl")
    val thumbnailUrl: String? = null,
    @SerializedName("linkType")
    val linkType: String? = null,
    @SerializedName("internal")
    val internal: Boolean? = null,
    @SerializedName("contentId")
    val contentId: String? = null,
    @SerializedName("contentUrl")
    val contentUrl: String? = null
) : Parcelable {

    /**
     * Zero means the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null id writes only the flag 0, while an id of 5 writes 1 and then 5L.
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(id)
        }
        dest.writeString(this.uploadId)
        if (processed == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The Boolean is stored as the Int 1 or 0 after the flag, so false writes 1 then 0.
            dest.writeInt(if (processed) 1 else 0)
        }
        if (duration == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(duration)
        }
        dest.writeString(this.accessUrl)
        dest.writeString(this.thumbnailUrl)
        dest.writeString(this.linkType)
        if (internal == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (internal) 1 else 0)
        }
        dest.writeString(this.contentId)
        dest.writeString(this.contentUrl)
    }

    class Creator : Parcelable.Creator<VideoMedia> {
        /**
         * Reads follow the exact write order, and each flag decides whether the next Int or Long
         * belongs to this field. A single mismatch would shift every later field.
         */
        override fun createFromParcel(parcel: Parcel): VideoMedia {
            return VideoMedia(
                id = if (parcel.readInt() == 0) null else parcel.readLong(),
                uploadId = parcel.readString(),
                processed = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                duration = if (parcel.readInt() == 0) null else parcel.readInt(),
                accessUrl = parcel.readString(),
                thumbnailUrl = parcel.readString(),
                linkType = parcel.readString(),
                internal = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                contentId = parcel.readString(),
                contentUrl = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VideoMedia?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which is where Parcelable unmarshalling
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VideoMedia> = VideoMedia.Creator()
    }
}
