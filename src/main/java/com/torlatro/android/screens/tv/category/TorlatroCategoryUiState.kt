/*
 * Snapshot of one category screen: its details, playlists, artists and favorite flag, each
 * starting null or false so a partly loaded screen can be held.
 */
package com.torlatro.android.screens.tv.category

import com.torlatro.android.network.models.Category
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response

data class TorlatroCategoryUiState(
    val category: Category? = null,
    val playlists: FetchCategoryPlaylists200Response? = null,
    val artists: FetchCategoryArtists200Response? = null,
    val isFavorite: Boolean = false
)
