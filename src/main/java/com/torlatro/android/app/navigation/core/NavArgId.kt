/*
 * String keys for navigation arguments, such as those stored through putArgs and getArgs.
 */
package com.torlatro.android.app.navigation.core

object NavArgId {

    const val PLAYER_CONTENT_ID = "PLAYER_CONTENT_ID"

    const val LOGIN_NAV_UP = "LOGIN_NAV_UP"
    const val ARTIST_ID = "ARTIST_ID"
    const val CATEGORY_ID = "CATEGORY_ID"
    const val PLAYLIST_ID = "PLAYLIST_ID"

}
