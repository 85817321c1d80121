/*
 * Handles a playlist card click on the home screen. It logs the card's id and name, then, if the
 * card has a playlistId, stores it as a navigation argument and opens the playlist screen.
 */
package com.torlatro.android.screens.tv.home

import androidx.navigation.NavController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.network.models.ChannelCard

internal class ChannelCardClick(private val navController: NavController) :
    (ChannelCard
    ) -> Unit {
    override fun invoke(channelCard: ChannelCard) {
        // A null id or name is logged as an empty string rather than skipped.
        AppMetricaAnalytic.logEvent(
            "On Home Playlist Click",
            mapOf(
                "id" to channelCard.id?.toString().orEmpty(),
                "name" to channelCard.name.orEmpty()
            )
        )

        // A null playlistId skips both steps, so the click is only logged and no navigation
        // happens.
        channelCard.playlistId?.let {
            // The argument is stored before navigate is called, so it is already set when the
            // route opens.
            navController.putArgs(
                "PLAYLIST_ID",
                NavArgPlaylistId(it),
            )
            navController.navigate(
                route = TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute,
            )
        }
    }
}
