/*
 * Handles a tap on a suggested video card: it closes the surface first, logs an AppMetrica event
 * with the card's id and title, then asks the view model to play that card.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.network.models.ContentCard

class SuggestedVideoPlayClick(
    private val onClose: () -> Unit,
    private val playerUiState: TorlatroPlayerUiState,
    private val torlatroPlayerViewModel: TorlatroPlayerViewModel
) : (ContentCard) -> Unit {
    override fun invoke(card: ContentCard) {
        onClose()
        // This branch only picks the event name: an empty similarContentCard list logs the change
        // as coming from similar content, and otherwise as coming from the playlist.
        if (playerUiState.similarContentCard.isEmpty()) {
            val attributes = mapOf(
                "id" to card.id,
                "name" to card.title
            )
            AppMetricaAnalytic.logEvent(
                "On Video Change From Similar Content",
                attributes,
            )
            torlatroPlayerViewModel.onItemPlayed(card.id)
        } else {
            val attributes = mapOf(
                "id" to card.id,
                "name" to card.title
            )
            AppMetricaAnalytic.logEvent(
                "On Video Changed From PlayList",
                attributes
            )
            torlatroPlayerViewModel.onItemPlayed(card.id)
        }
    }
}
