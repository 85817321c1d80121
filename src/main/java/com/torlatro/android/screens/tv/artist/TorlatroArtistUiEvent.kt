/*
 * Defines the one-off events the artist screen's view model sends.
 */
package com.torlatro.android.screens.tv.artist

sealed class TorlatroArtistUiEvent {
    data object NavigateToLogin : TorlatroArtistUiEvent()
}
