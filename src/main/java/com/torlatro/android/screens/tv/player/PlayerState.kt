package com.torlatro.android.screens.tv.player

/**
 * The state of current media item which was fetched for playing
 */
enum class PlayerState {
    // player is fetching content for the current request media item
    LOADING,

    // player is playing media item
    PLAYING,

    // player is paused
    PAUSED,

    // player is stopped
    STOPPED,

    // player is prepared, but not playing
    IDLE,

    // content couldn't fetch to be played
    ERROR
}
