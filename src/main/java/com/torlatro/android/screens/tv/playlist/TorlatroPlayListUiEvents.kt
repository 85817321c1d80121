/*
 * Holds one-off screen events; the view model sends NavigateToLogin when a logged-out user toggles
 * the wishlist.
 */
package com.torlatro.android.screens.tv.playlist

sealed class TorlatroPlayListUiEvents {
    data object NavigateToLogin : TorlatroPlayListUiEvents()
}
