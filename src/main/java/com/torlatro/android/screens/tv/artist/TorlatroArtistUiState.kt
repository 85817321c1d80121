/*
 * Holds the artist screen's data, plus two flags that drive the see-more toggle and restoring
 * focus after that toggle changes.
 */
package com.torlatro.android.screens.tv.artist

import com.torlatro.android.network.models.Artist
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response

data class TorlatroArtistUiState(
    val artist: Artist? = null,
    val isFavorite: Boolean = false,
    val channels: FetchCategoryPlaylists200Response? = null,
    val isSeeMoreActive: Boolean = false,
    val needToRestoreFocus : Boolean = false
)
