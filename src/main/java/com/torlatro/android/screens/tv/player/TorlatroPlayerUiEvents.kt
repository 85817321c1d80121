/*
 * One-off events from the player view model: show an alert by string resource, or go to login.
 */
package com.torlatro.android.screens.tv.player

import androidx.annotation.StringRes

sealed class TorlatroPlayerUiEvents {
    data class ShowAlert(@StringRes val messageRes: Int) : TorlatroPlayerUiEvents()
    data object NavigateToLogin : TorlatroPlayerUiEvents()
}
