/*
 * Handles a content card click. It logs the card's position and appUrl, stores appUrl (or the
 * card's id if appUrl is null) as PLAYER_CONTENT_ID, then opens the content screen.
 */
package com.torlatro.android.screens.tv.home

import androidx.navigation.NavController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.network.models.ContentCard

internal class ContentCardClick(
    private val index: Int,
    private val navController: NavController,
) : (ContentCard) -> Unit {
    override fun invoke(contentCard: ContentCard) {
        // The logged id is the index given at construction, not a field of the card; a null appUrl
        // logs an empty name.
        AppMetricaAnalytic.logEvent(
            "On Home Video Click",
            mapOf(
                "id" to "${index}",
                "name" to contentCard.appUrl.orEmpty()
            )
        )

        // A missing appUrl falls back to the card's id, so the content argument is always fresh.
        (contentCard.appUrl ?: contentCard.id).let {
            navController.putArgs(
                "PLAYER_CONTENT_ID",
                NavArgContent(it),
            )
        }

        // Navigation runs for every click, unlike the playlist click, which needs a playlistId.
        navController.navigate(
            route = TorlatroScreens.TorlatroContentScreenRoute.screenRoute,
        )
    }
}
