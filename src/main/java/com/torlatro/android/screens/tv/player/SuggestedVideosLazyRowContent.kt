/*
 * Emits the lazy items for the player's suggestion row, choosing the source list by selectedIndex,
 * and any value other than 0 or 1 adds no items. Each item is dispatched on its type id to a
 * matching horizontal card. A click hands that item to torlatroPlayerViewModel so playback
 * switches to it. Playlist items go through the type-specific setters, while similar-content cards
 * go through setContentCard after onClose runs.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier

// Fills a lazy row with suggested videos: index 0 shows the playlist entries other than the
// current content, index 1 shows the similar content cards.
private fun LazyListScope.suggestedVideosLazyRowContent(
    selectedIndex: Int,
    playerUiState: TorlatroPlayerUiState,
    onClose: () -> Unit,
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
) {
    // Suggested Videos Row
    if (selectedIndex == 0) {
        // Matching is by id, so the current item is dropped wherever it sits in the playlist: ids
        // 1, 2, 3 with current id 2 leave 1 and 3. When content is null, each id is compared
        // against null.
        val playlistContentsExceptSelected =
            playerUiState.playlistContents.filter { it.id != playerUiState.content?.id }
        items(playlistContentsExceptSelected) { content ->
            when (content.getTypeId()) {
                ContentTypeIdEntry -> {
                    EntryCardHorizontal(
                        content = content,
                        isAllPlaylistContentVisible = false,
                        modifier = Modifier.clickable {
                            // Playlist clicks switch the item without calling onClose, unlike the
                            // similar-content clicks below.
                            torlatroPlayerViewModel.setEntry(entry = content.requireEntry())
                        }
                    )
                }

                ContentTypeIdMovie -> {
                    MovieCardHorizontal(
                        content = content,
                        modifier = Modifier.clickable {
                            torlatroPlayerViewModel.setMovie(movie = content.requireMovie())
                        }
                    )
                }
                ContentTypeIdVidPost -> {
                    VidPostCardHorizontal(
                        content = content,
                        modifier = Modifier.clickable {
                            torlatroPlayerViewModel.setVidPost(vidPost = content.requireVidPost())
                        })
                }
            }
        }
    }

    // Similar Content Row
    if (selectedIndex == 1) {
        // One clickable modifier is built per card and shared by whichever of the three branches
        // renders it.
        items(items = playerUiState.similarContentCard) { contentCard ->

            val modifier = Modifier.clickable {
                // onClose runs before the view model switches content, and setContentCard gets
                // isAllPlaylistContentVisible = true even though each card here is drawn with
                // false.
                onClose()
                torlatroPlayerViewModel.setContentCard(
                    contentCard = contentCard,
                    isAllPlaylistContentVisible = true,
                )
            }
            // A type id outside these three branches renders nothing for that item.
            when (contentCard.getTypeId()) {
                ContentTypeIdEntry -> {
                    EntryCardHorizontal(
                        entry = contentCard.requireEntry(),
                        isAllPlaylistContentVisible = false,
                        modifier = modifier,
                    )
                }

                ContentTypeIdMovie -> {
                    MovieCardHorizontal(
                        movie = contentCard.requireMovie(),
                        modifier = modifier,
                    )
                }

                ContentTypeIdVidPost -> {
                    VidPostCardHorizontal(
                        vidPost = contentCard.requireVidPost(),
                        modifier = modifier,
                    )
                }
            }
        }
    }
}
