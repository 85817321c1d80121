/*
 * Lists which part of the playlist screen can hold focus, with NONE as an option.
 */
package com.torlatro.android.screens.tv.playlist

enum class FocusState {
    NONE,
    FOLLOW_BUTTON,
    PLAY_BUTTON,
    PLAYLIST
}
