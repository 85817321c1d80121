/*
 * Holds the immutable state of the TV home screen: banners, home items, artists and playlists, a
 * fetched flag for each of the last three, a focus index map, a focused row and a deeplink flag.
 */
package com.torlatro.android.screens.tv.home

import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeBanner
import com.torlatro.android.network.models.HomeItem

/**
 * Every field has a default, so TorlatroHomeUiState() yields empty lists, null playlists, false
 * flags and focusedRow -1.
 */
data class TorlatroHomeUiState(
    val bannerItems: List<HomeBanner> = emptyList(),
    val homeUiItems: List<BaseComponentData> = emptyList(),
    val homeItems: List<HomeItem> = emptyList(),
    val homeArtists: List<ArtistCard> = emptyList(),
    val homePlaylists: FetchCategoryPlaylists200Response? = null,
    val isHomeItemsFetched: Boolean = false,
    val isHomeArtistsFetched: Boolean = false,
    val isHomePlaylistsFetched: Boolean = false,
    val focusIndexMap: Map<Int, Int> = emptyMap(),
    val focusedRow: Int = -1,
    val isDeeplinkHandled: Boolean = false
)
