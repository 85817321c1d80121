/*
 * A one-off playlist screen event whose only case requests navigation to login.
 */
package com.torlatro.android.screens.playlist

sealed class TorlatroPlayListUiEvents {
    data object NavigateToLogin : TorlatroPlayListUiEvents()
}
