package com.torlatro.android.app.navigation.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Navigation argument for Playlist ID.
 * @property playlistId - Playlist ID which will be used for fetching specific playlist.
 */
@Parcelize
data class NavArgPlaylistId(val playlistId: String) : Parcelable
