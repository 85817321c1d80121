/*
 * Handles the show-more action of a home carousel. It logs the carousel's index and url, then
 * routes to that url through decideWhereToGo.
 */
package com.torlatro.android.screens.tv.home

import androidx.navigation.NavController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.ext.decideWhereToGo
import com.torlatro.android.network.models.HomeItem

internal class ShowMoreCarouselClick(
    private val index: Int,
    private val homeItem: BaseComponentData,
    private val navController: NavController
) :
    () -> Unit {
    override fun invoke() {
        // homeItem must be a HomeItem, or both casts throw ClassCastException. A null url is
        // logged as an empty name but passed on as null.
        AppMetricaAnalytic.logEvent(
            "On Show More Carousel",
            mapOf(
                "id" to "${index}",
                "name" to (homeItem as HomeItem).url.orEmpty(),
            )
        )

        navController.decideWhereToGo((homeItem as HomeItem).url)
    }
}
