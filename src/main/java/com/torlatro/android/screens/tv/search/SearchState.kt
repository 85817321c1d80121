/*
 * Lists the four phases SearchUiState.state can take; INIT is its default.
 */
package com.torlatro.android.screens.tv.search

enum class SearchState {
    SEARCH, CATEGORY, INIT, LOADING
}
