/*
 * Defines two one-off events, each a singleton data object without payload.
 */
package com.torlatro.android.screens.tv.search

sealed class SearchUiEvent {

    data object ShowNotFoundToastMessage : SearchUiEvent()
    data object RestoreFocus : SearchUiEvent()
}
