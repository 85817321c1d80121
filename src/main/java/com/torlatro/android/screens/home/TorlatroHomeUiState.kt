/*
 * Immutable snapshot of the home screen: banners, generic component rows, home items, artist cards
 * and an optional playlist response, plus flags recording which fetches finished and the current
 * focus position.
 */
package com.torlatro.android.screens.home

import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeBanner
import com.torlatro.android.network.models.HomeItem

/**
 * Defaults describe an empty, unfetched screen, with focusedRow starting at -1.
 */
data class TorlatroHomeUiState(
    val bannerItems: List<HomeBanner> = listOf(),
    val homeUiItems: List<BaseComponentData> = listOf(),
    val homeItems: List<HomeItem> = listOf(),
    val homeArtists: List<ArtistCard> = listOf(),
    val homePlaylists: FetchCategoryPlaylists200Response? = null,
    val isHomeItemsFetched: Boolean = false,
    val isHomeArtistsFetched: Boolean = false,
    val isHomePlaylistsFetched: Boolean = false,
    val focusIndexMap: Map<Int, Int> = mapOf(),
    val focusedRow: Int = -1,
)
