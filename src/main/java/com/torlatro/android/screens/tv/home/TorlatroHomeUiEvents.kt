/*
 * Home screen UI events: restore focus to an index, or open a deeplink path.
 */
package com.torlatro.android.screens.tv.home

sealed class TorlatroHomeUiEvents {
    data class RestoreFocus(val idx: Int) : TorlatroHomeUiEvents()
    data class NavigateToDeeplink(val deeplinkPath: String) : TorlatroHomeUiEvents()
}
