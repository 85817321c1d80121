/*
 * Renders one element of a lazy row or column by taking the item at the given index and choosing a
 * composable by its runtime type: spacer or see-more data, or a category, channel, content or
 * artist card. Every focusable branch gets the focus requester at the same index and a remembered
 * wrapper of the save-focus callback plus that branch's action callback, so focusRequesters must
 * cover every index that holds such an item.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.ContentCard

internal class TorlatroCarouselLazyItemContent(
    private val items: List<Any?>,
    private val focusRequesters: List<FocusRequester>,
    private val onSaveFocusIndex: (index: Int) -> Unit,
    private val onShowMoreClicked: () -> Unit,
    private val onItemClicked: (item: Any) -> Unit,
    private val direction: ListDirection,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // A null or unlisted type matches no branch and emits nothing; the spacer branch alone
        // never reads focusRequesters, so a spacer index needs no requester.
        when (item) {
            is TorlatroSpacerData -> {
                // Width and height are used directly as dp values, so a width of 24 gives a
                // 24.dp-wide gap.
                TorlatroSpacerItem(modifier = Modifier.size(width = item.width.dp, height = item.height.dp))
            }

            is TorlatroSeeMoreCardData -> {
                TorlatroSeeMoreCard(
                    focusRequester = focusRequesters[index],
                    onShowMoreClicked =
                        remember(onSaveFocusIndex, index, onShowMoreClicked) {
                            // Each remember is keyed on the index and both callbacks, so an index
                            // keeps the same wrapper instance across recompositions until one of
                            // those inputs changes.
                            SaveFocusAndShowMore(onSaveFocusIndex, index, onShowMoreClicked)
                        },
                )
            }

            is CategoryCard -> {
                TorlatroCategoryComponent(
                    data = item,
                    focusRequester = focusRequesters[index],
                    onItemClicked =
                        remember(onSaveFocusIndex, index, onItemClicked) {
                            SaveFocusAndSelectCategory(onSaveFocusIndex, index, onItemClicked)
                        },
                    onRecomposed = NoOpOnRecomposed,
                )
            }

            is ChannelCard -> {
                TorlatroPlaylistComponent(
                    data = item,
                    focusRequester = focusRequesters[index],
                    onItemClicked =
                        remember(onSaveFocusIndex, index, onItemClicked) {
                            SaveFocusAndSelectChannel(onSaveFocusIndex, index, onItemClicked)
                        },
                )
            }

            is ContentCard -> {
                TorlatroVideoItemComponent(
                    modifier = Modifier.padding(vertical = 4.dp),
                    data = item,
                    focusRequester = focusRequesters[index],
                    direction = direction,
                    onItemClicked =
                        remember(onSaveFocusIndex, index, onItemClicked) {
                            SaveFocusAndSelectContent(onSaveFocusIndex, index, onItemClicked)
                        },
                )
            }

            is ArtistCard -> {
                TorlatroArtistCardComponent(
                    data = item,
                    focusRequester = focusRequesters[index],
                    onItemClicked =
                        remember(onSaveFocusIndex, index, onItemClicked) {
                            SaveFocusAndSelectArtist(onSaveFocusIndex, index, onItemClicked)
                        },
                )

                // The 16dp-wide spacer is emitted in the same lazy item right after the artist
                // card rather than as an item of its own.
                Spacer(Modifier.width(16.dp))
            }
        }
    }
}
