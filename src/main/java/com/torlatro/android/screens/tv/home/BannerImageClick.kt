/*
 * Handles a banner click by logging an analytics event and then navigating. The event's id is the
 * pager's current page and its name is that banner's targetUrl, and the same targetUrl is then
 * handed to decideWhereToGo.
 */
package com.torlatro.android.screens.tv.home

import androidx.compose.foundation.pager.PagerState
import androidx.navigation.NavController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.ext.decideWhereToGo
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePagerData

internal class BannerImageClick(
    private val pagerState: PagerState,
    private val homeItem: BaseComponentData,
    private val navController: NavController
) : (Int) -> Unit {
    /**
     * The relatedIndex argument is not read. The banner comes from pagerState.currentPage at click
     * time, so page 2 logs id "2" and uses items[2].
     */
    override fun invoke(relatedIndex: Int) {
        // homeItem must be a TorlatroBannerImagePagerData, and currentPage must be a valid index
        // into its items.
        AppMetricaAnalytic.logEvent(
            "On Banner Image Click",
            mapOf(
                "id" to "${pagerState.currentPage}",
                "name" to (homeItem as TorlatroBannerImagePagerData).items[pagerState.currentPage]
                    .targetUrl.orEmpty()
            )
        )

        // Unlike the logged name, targetUrl is passed here without orEmpty, so a null value
        // reaches decideWhereToGo as null.
        navController.decideWhereToGo((homeItem as TorlatroBannerImagePagerData).items[pagerState.currentPage].targetUrl)
    }
}
