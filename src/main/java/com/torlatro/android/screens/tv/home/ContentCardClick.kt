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
        // The captured index is logged as the id, and a missing appUrl is logged as empty.
        AppMetricaAnalytic.logEvent(
            "On Home Video Click",
            mapOf(
                "id" to "${index}",
                "name" to contentCard.appUrl.orEmpty()
            )
        )

        contentCard.appUrl?.let {
            navController.putArgs(
                "PLAYER_CONTENT_ID",
                NavArgContent(it),
            )
        }

        // This runs whether or not appUrl is present, but the content argument is stored only when
        // it is.
        navController.navigate(
            route = TorlatroScreens.TorlatroContentScreenRoute.screenRoute,
        )
    }
}
