/*
 * Routes a target URL to a screen: the first matching path marker picks the destination, the last
 * path segment is stored as that screen's argument via putArgs, then navigation to its route
 * follows.
 */
package com.torlatro.android.ext

import androidx.navigation.NavController
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgCategoryId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId

fun NavController.decideWhereToGo(targetUrl: String?) {
    if (targetUrl == null) return

    // Checks run in order, so a URL containing several markers uses the first; e.g. x/v/abc stores
    // abc under PLAYER_CONTENT_ID.
    if (targetUrl.contains("/v/")) {
        putArgs(
            "PLAYER_CONTENT_ID",
            NavArgContent(targetUrl.split("/").last())
        )
        this.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
    } else if (targetUrl.contains("/playlists/")) {
        putArgs(
            "PLAYLIST_ID",
            NavArgPlaylistId(targetUrl.split("/").last())
        )
        this.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
    } else if (targetUrl.contains("/categories/")) {
        putArgs(
            "CATEGORY_ID",
            NavArgCategoryId(targetUrl.split("/").last())
        )
        this.navigate(TorlatroScreens.TorlatroCategoryScreenRoute.screenRoute)
    } else if (targetUrl.contains("/artists/")) {
        putArgs(
            "ARTIST_ID",
            NavArgArtistId(targetUrl.split("/").last())
        )
        this.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
    }
}
