/*
 * Playlist screen state: an optional channel and two flags, defaulting to null and false.
 */
package com.torlatro.android.screens.playlist

import com.torlatro.android.network.models.Channel

data class TorlatroPlayListUiState(
    val channel: Channel? = null,
    val isFavorite: Boolean = false,
    val userPlaylist: Boolean = false
)
