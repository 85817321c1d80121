/*
 * Renders the player's content carousels inside a lazy list item: a playlist row built from the UI
 * state's playlist cards and, when the state asks for it, a row of similar content. Clicking a
 * card logs an analytics event and passes the card id to the view model. Focus entering the
 * playlist row is written into the caller-owned firstPlaylistFocused flag.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.tv.components.TorlatroCarouselComponent

/**
 * Keeps no state of its own; every value invoke reads comes from the constructor, including the
 * focus flag that the caller shares.
 */
internal class PlayerControllerItemContent(
    private val playerUiState: TorlatroPlayerUiState,
    private val onMoveFocus: () -> Unit,
    private val torlatroPlayerViewModel: TorlatroPlayerViewModel,
    private val firstPlaylistFocused: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The playlist row renders only when it has cards. While the similar list is empty, this
        // row uses the similar-content title and analytics event and starts its selection at 0.
        // Otherwise it selects the playing item and scrolls to it.
        playerUiState.playListContentsCard.takeIf { it.isNotEmpty() }?.let { cardItems ->
            val onUpOfCarouselClicked: (Int) -> Unit = { itemPosition ->
                firstPlaylistFocused.value = false
            }

            // Only gaining focus sets the flag, and losing focus leaves it true. In this class it
            // is cleared only by moving up out of the row.
            val onFocusChanged: (Boolean) -> Unit = { isFocused ->
                if (isFocused)
                    firstPlaylistFocused.value = true
            }

            // Each choice below depends on whether the similar list is empty. For example, with
            // itemPlayingIndex 3 and no similar cards, focus starts at 0 and scrolling is off;
            // with similar cards present, focus starts at 3 and updateScroll is true.
            TorlatroCarouselComponent(
                title = stringResource(
                    id = if (playerUiState.similarContentCard.isEmpty()) R.string.similar_playlists_label_video else R.string.similar_playlists_video
                ),
                items = cardItems,
                onUpMoveFocus = onUpOfCarouselClicked,
                initialFocusIndex = if (playerUiState.similarContentCard.isEmpty()) 0 else playerUiState.itemPlayingIndex,
                onFocusStateChange = onFocusChanged,
                onItemClicked = { card: ContentCard ->
                    if (playerUiState.similarContentCard.isEmpty()) {
                        // Both branches play the card through onItemPlayed; only the logged event
                        // name differs.
                        AppMetricaAnalytic.logEvent(
                            eventName = "On Video Change From Similar Content",
                            properties = mutableMapOf("id" to card.id, "name" to card.title)
                        )
                        torlatroPlayerViewModel.onItemPlayed(card.id)
                    } else {
                        AppMetricaAnalytic.logEvent(
                            eventName = "On Video Changed From PlayList",
                            properties = mutableMapOf(
                                "id" to card.id, "name" to card.title
                            )
                        )
                        torlatroPlayerViewModel.onItemPlayed(card.id)
                    }
                },
                updateScroll = playerUiState.similarContentCard.isNotEmpty(),
                onMoveFocus = onMoveFocus
            )
        }

        // The spacer depends only on the flag, so it is drawn even when the similar list is empty
        // and no row follows.
        if (playerUiState.showSimilarContent) {
            Spacer(Modifier.height(16.dp))

            // Similar cards load through updateContent with false and true, not onItemPlayed. This
            // row passes no focus or up-move handlers, so it never touches firstPlaylistFocused.
            playerUiState.similarContentCard.takeIf { it.isNotEmpty() }?.let { similarCards ->

                TorlatroCarouselComponent(
                    title = stringResource(id = R.string.similar_playlists_label_video),
                    items = similarCards,
                    onMoveFocus = onMoveFocus,
                    onItemClicked = { card: ContentCard ->
                        AppMetricaAnalytic.logEvent(
                            eventName = "On Video Change From Similar Content",
                            properties = mutableMapOf("id" to card.id, "name" to card.title)
                        )
                        torlatroPlayerViewModel.updateContent(card.id, false, true)
                    }
                )
            }
        }
    }
}
