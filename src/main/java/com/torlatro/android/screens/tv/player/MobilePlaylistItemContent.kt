/*
 * Renders one playlist row in a lazy list, where the class itself is the item-content lambda that
 * takes the lazy scope and an index into items. The row is highlighted when the player's current
 * content has the same id as the item. Tapping the row hands the item, the view model and the
 * close callback to MobilePlaylistItemClick. Each row shows the title and director name on the
 * left and a poster thumbnail on the right.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.torlatro.android.network.models.Content
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme._00B9F2

import org.koin.compose.getKoin

class MobilePlaylistItemContent(
    private val items: List<Content>,
    private val playerUiState: TorlatroPlayerUiState,
    private val torlatroPlayerViewModel: TorlatroPlayerViewModel,
    private val onCloseBottomSheet: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, because items[index] throws otherwise, so the count
        // given to the lazy list has to match this list's size.
        val playlistItem = items[index]
        // A half-transparent white background marks the item that is playing now, and every other
        // row stays transparent; the click handler is built again on each composition.
        Row(
            modifier = Modifier
                .padding(8.dp)
                .background(
                    if (playerUiState.content?.id == playlistItem.id) Color.White.copy(alpha = 0.5f) else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable(onClick = MobilePlaylistItemClick(torlatroPlayerViewModel, playlistItem, onCloseBottomSheet))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.padding(8.dp)) {
                // A null title or director name is shown as an empty string, so both text lines
                // and the spacer keep their places.
                Text(
                    text = playlistItem.title.orEmpty(),
                    color = Color.White,
                    style = carouselTrackerTypography.titleLarge.copy(fontSize = 12.sp)
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = playlistItem.director?.name ?: "",
                    color = _00B9F2,
                    style = carouselTrackerTypography.titleMedium.copy(fontSize = 14.sp),
                )
            }
            // The weighted spacer takes up all the remaining width, which pushes the poster to the
            // end of the row.
            Spacer(modifier = Modifier.weight(1f))
            // A null poster is passed on as an empty string rather than null, and the image loader
            // comes from Koin instead of Coil's default.
            AsyncImage(
                model = playlistItem.poster ?: "",
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 8.dp)
                    .width(120.dp)
                    .height(68.dp)
                    .clip(RoundedCornerShape(8.dp)),
                imageLoader = getKoin().get()
            )
        }
    }
}
