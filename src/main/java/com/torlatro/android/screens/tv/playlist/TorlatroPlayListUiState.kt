/*
 * Holds the playlist screen state: the loaded channel, whether it is a favorite, and whether it is
 * a user-created playlist.
 */
package com.torlatro.android.screens.tv.playlist

import com.torlatro.android.network.models.Channel

data class TorlatroPlayListUiState(
    val channel: Channel? = null,
    val isFavorite: Boolean = false,
    val userPlaylist: Boolean = false
)
