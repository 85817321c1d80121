/*
 * Holds an immutable snapshot of search state: query, phase, category cards and three nullable
 * fetched responses.
 */
package com.torlatro.android.screens.tv.search

import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.FetchContents200Response

/**
 * Every property is a val with a default, so SearchUiState() yields empty query, INIT, no cards
 * and null results.
 */
data class SearchUiState(
    val searchQuery: String = "",
    val state: SearchState = SearchState.INIT,
    val categoryCards: List<CategoryCard> = listOf(),
    val artists: FetchCategoryArtists200Response? = null,
    val playlists: FetchCategoryPlaylists200Response? = null,
    val contents: FetchContents200Response? = null,
    val firstShowResult: Boolean = false,
    val handledLooseMenuEvent: String = ""
)
