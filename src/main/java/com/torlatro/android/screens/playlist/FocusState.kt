/*
 * Names which control, if any, holds focus on the playlist screen.
 */
package com.torlatro.android.screens.playlist

enum class FocusState {
    NONE,
    FOLLOW_BUTTON,
    PLAY_BUTTON,
    PLAYLIST
}
