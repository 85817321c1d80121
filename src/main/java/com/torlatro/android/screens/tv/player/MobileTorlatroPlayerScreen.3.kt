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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography

// Draws the suggested videos section: a close icon, a row of chips for
// playlist contents and similar content, and a horizontal list of videos.
@Composable
private fun SuggestedVideos(
    state: TorlatroPlayerUiState,
    selectedChip: Int,
    model: TorlatroPlayerViewModel,
    onUpdateChipIdx: (Int) -> Unit,
    onClose: () -> Unit,
) {

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = .5f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Clickable is applied before padding, so the tap area takes in the 16dp start and 48dp
        // top padding, not just the 24dp icon.
        Image(
            painter = painterResource(id = R.drawable.ic_clear_24),
            modifier = Modifier
                .clickable(onClick = onClose)
                .padding(start = 16.dp, top = 48.dp)
                .size(24.dp),
            contentDescription = null
        )

        Row(
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (state.playlistContents.isNotEmpty()) {
                // Chip 0 stands for playlist contents and only appears when that list is
                // non-empty. Clickable comes after the end padding, so the 16dp gap stays outside
                // the tap area. The later padding lies inside it.
                Box(
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .clickable(onClick = {
                            onUpdateChipIdx(0)
                        })
                        .background(
                            Color.White.copy(
                                alpha = if (selectedChip == 0) 1.0f else 0.5f
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // A selected chip gets an opaque white background with black text. An
                    // unselected one gets half-transparent white with white text.
                    val textColor = if (selectedChip == 0) Color.Black else Color.White
                    // When there is no similar content, this chip takes the label that the
                    // similar-content chip otherwise uses.
                    Text(
                        text = stringResource(
                            id = if (state.similarContentCard.isEmpty()) R.string.similar_playlists_label_video
                            else R.string.similar_playlists_video
                        ),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = textColor,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                }
            }
            // Chip 1 stands for similar content. If playlist contents are empty, it is the only
            // chip shown.
            if (state.similarContentCard.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .clickable(onClick = {
                            onUpdateChipIdx(1)
                        })
                        .background(
                            Color.White.copy(
                                alpha = if (selectedChip == 1) 1.0f else 0.5f
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    val textColor = if (selectedChip == 1) Color.Black else Color.White
                    Text(
                        text = stringResource(id = R.string.similar_playlists_label_video),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = textColor,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                }
            }
        } //end Row
        // This spacer and the one below have equal weight, so they split the leftover height and
        // center the video row vertically under the chips.
        Spacer(
            modifier = Modifier
                .weight(1.0f)
        )
        LazyRow(modifier = Modifier) {
            // The LazyRow receiver scope is passed on so the helper can add items to this row.
            suggestedVideosItems(selectedChip, state, onClose, model, this)
        } //end Lazy ROw

        Spacer(
            modifier = Modifier
                .weight(1.0f)
        )

    }
}//end func
