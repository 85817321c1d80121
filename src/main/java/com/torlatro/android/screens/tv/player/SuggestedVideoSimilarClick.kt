/*
 * Handles a tap on a similar-content card: it closes the surface, logs the change with the card's
 * id and title, and then switches the player through updateContent instead of onItemPlayed.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.network.models.ContentCard

class SuggestedVideoSimilarClick(
    private val onClose: () -> Unit,
    private val torlatroPlayerViewModel: TorlatroPlayerViewModel
) : (ContentCard) -> Unit {
    override fun invoke(contentCard: ContentCard) {
        onClose.invoke()
        val attributes = mapOf(
            "id" to contentCard.id,
            "name" to contentCard.title
        )
        AppMetricaAnalytic.logEvent(
            "On Video Change From Similar Content", attributes
        )
        torlatroPlayerViewModel.updateContent(contentCard.id, false, true)
    }
}
