package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.R
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.theme._00B9F2
import com.torlatro.android.ui.theme.carouselTrackerTypography

/**
 * Player body: the info header, one comments entry, then either similar-content cards or the rest
 * of the playlist. A playlist bar floats over the bottom of the list only when similar cards are
 * shown.
 */
@Composable
private fun MobilePlayerContent(
    topPadding: Int,
    playerUiState: TorlatroPlayerUiState,
    onArtistClicked: () -> Unit,
    onCommentsClicked: () -> Unit,
    onPlaylistClicked: () -> Unit,
    onContentClicked: (ContentCard) -> Unit
) {
    // Held outside the lazy item so the expanded state persists when the info item scrolls off and
    // is disposed.
    var expanedInfo by remember { mutableStateOf(false) }

    Box(modifier = Modifier.padding(top = topPadding.dp + 8.dp)) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.TopCenter)
        ) {
            item {
                MobilePlayerInfo(
                    playerUiState = playerUiState,
                    onArtistClicked = onArtistClicked,
                    expanded = expanedInfo,
                    onExpandToggled = { expanedInfo = it }
                )
            }
            // Exactly one comments entry is always added: the list, or a placeholder that still
            // opens the comments.
            if (playerUiState.comments.isNotEmpty()) {
                item {
                    MobileComments(
                        playerUiState = playerUiState,
                        onCommentsClicked = onCommentsClicked
                    )
                }
            } else {
                item {
                    NoMobileComments(
                        onCommentsClicked = onCommentsClicked
                    )
                }
            }
            // Similar cards take precedence. The playlist is listed inline only when there are
            // none.
            if (playerUiState.similarContentCard.isNotEmpty()) {
                items(count = playerUiState.similarContentCard.size) { item ->
                    SimilarContentItem(
                        similarContentCard = playerUiState.similarContentCard[item],
                        onContentClicked = onContentClicked
                    )
                }
            } else {
                // Playlist entries other than the one currently playing
                val relatedContent = playerUiState.playlistContents.filter { it.id != playerUiState.content?.id }

                // With no current content, the comparison is against null, so every entry with a
                // non-null id is kept.
                items(count = relatedContent.size) { item ->
                    PlaylistContentItem(
                        content = relatedContent[item],
                        onContentClicked = onContentClicked
                    )
                }
            }
        }

        // The bar appears only when the playlist is not already listed inline. It is the route to
        // the playlist in that case.
        if (playerUiState.similarContentCard.isNotEmpty()) {
            // clickable precedes the padding, so the touch area also covers the 32 dp side and 16
            // dp bottom margins outside the coloured background.
            Row(
                modifier = Modifier
                    .clickable { onPlaylistClicked() }
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 16.dp)
                    .fillMaxWidth()
                    .background(_00B9F2.copy(alpha = 0.99f), shape = RoundedCornerShape(8.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Horizontal padding of 8 dp on an empty Spacer yields a 16 dp gap before the
                // icon.
                Spacer(modifier = Modifier.padding(horizontal = 8.dp))

                Image(
                    painter = painterResource(id = R.drawable.ic_play_playlist),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )

                Column(
                    modifier = Modifier.padding(
                        horizontal = 16.dp,
                        vertical = 8.dp
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = playerUiState.content?.title ?: "",
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = playerUiState.content?.director?.name ?: "",
                        color = Color.White,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                }

                // Takes the remaining width so the arrow sits at the end of the bar.
                Spacer(modifier = Modifier.weight(1f))

                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_up),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(12.dp)
                )
            }
        }
    }
}
