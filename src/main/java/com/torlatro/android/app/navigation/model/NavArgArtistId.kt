package com.torlatro.android.app.navigation.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Navigation argument for Artist ID.
 * @property artistId - Artist ID which will be used for fetching artist Data.
 */
@Parcelize
data class NavArgArtistId(val artistId: String) : Parcelable
