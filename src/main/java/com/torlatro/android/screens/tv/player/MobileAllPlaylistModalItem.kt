/*
 * Renders one saved-playlist row in the playlist modal: poster, title and a checkbox showing
 * whether the item is included. The object is built once with the card list and view model, then
 * invoked for each lazy index. The row tap and the checkbox change each pass the same view model
 * and card to separate action objects. The checked state is read from the card rather than kept
 * locally, so the checkbox changes only when the caller supplies a card with a different included
 * value.
 */
package com.torlatro.android.screens.tv.player

import coil.ImageLoader
import coil.compose.AsyncImage
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.ext.safeAddBaseUrl
import com.torlatro.android.network.models.UserPlaylistCardResponse
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

class MobileAllPlaylistModalItem(
    private val items: List<UserPlaylistCardResponse>,
    private val viewModel: TorlatroPlayerViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {

        // The index must lie within items, since an index past the end throws, so the caller's
        // item count has to match this list.
        val item = items[i]
        // Clickable comes before padding, so the whole padded row is tappable, and it acts on the
        // same card as the checkbox below.
        Row(
            modifier = Modifier
                .clickable(onClick = PlaylistToggleAction(viewModel, item))
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 좌측 아이콘
            AsyncImage(
                model = safeAddBaseUrl(item.playlist.poster).ifEmpty { "https://cdn.example/images/playlist-default.jpeg" },
                contentDescription = null,
                imageLoader = getKoin().get<ImageLoader>(),
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(16.dp))

            // 텍스트
            Text(
                text = item.playlist.title,
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
            )

            // This weighted spacer takes all remaining width, pushing the checkbox to the right
            // edge whatever the title length.
            Spacer(modifier = Modifier.weight(1f))

            // 우측 체크박스
            Checkbox(
                checked = item.included,
                onCheckedChange = PlaylistToggleChangeAction(viewModel, item),
                modifier = Modifier.size(24.dp),
                colors = CheckboxDefaults.colors(
                    checkedColor = Color.White,
                    uncheckedColor = Color.White,
                    checkmarkColor = Color.Black
                )
            )
        }
    }
}
