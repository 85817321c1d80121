/*
 * Handles an artist-card tap on the home screen by logging an analytics event with the card's id
 * and name, then passing the id under "ARTIST_ID" before navigating to the artist screen route.
 */
package com.torlatro.android.screens.tv.home

import androidx.navigation.NavController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.network.models.ArtistCard

internal class HomeArtistClickHandler(
    private val navController: NavController
) : (ArtistCard) -> Unit {
    override fun invoke(artist: ArtistCard) {
        val artistId = artist.artistId
        AppMetricaAnalytic.logEvent(
            "On Home Artist Click",
            mapOf("id" to (artistId ?: ""), "name" to artist.name)
        )
        // A null artistId becomes an empty string here, as in the logged event.
        navController.putArgs("ARTIST_ID", NavArgArtistId(artistId ?: ""))
        navController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
    }
}
