/*
 * Renders one entry of a lazy comment list. For the index it receives, it looks up the comment in
 * items and draws a row with the avatar and a header of name and time, with the comment body below
 * that row. Placement uses the BoxScope captured at construction, so every entry's column is
 * aligned top-center in that box. The index must be valid for items.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.CommentItemResponse
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

internal class CommentListItem(
    private val items: List<CommentItemResponse>,
    private val boxScope: BoxScope,
    private val playerUiState: TorlatroPlayerUiState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The LazyItemScope parameter plays no part here, and only the index selects the comment.
        val item = items[index]
        // Alignment comes from the outer box rather than the lazy item, and fillMaxWidth then
        // stretches the column across the available width.
        Column(
            modifier = with(boxScope) { Modifier.align(Alignment.TopCenter) }
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null avatar URL becomes an empty model. The ImageLoader is fetched from Koin
                // on every composition of this entry.
                AsyncImage(
                    model = item.userAvatar ?: "",
                    contentDescription = null,
                    imageLoader = getKoin().get<ImageLoader>(),
                    modifier = Modifier
                        .size(52.pxToDp())
                        .clip(RoundedCornerShape(236.pxToDp())),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(8.dp))
                // Null parts become empty strings, so a null userName with publishedTime "5m"
                // shows " | 5m". The separator is always drawn.
                Text(
                    text = "${item.userName ?: ""} | ${item.publishedTime ?: ""}",
                    modifier = Modifier,
                    color = Color.White,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp),
                )
            }
            // A null commentText yields an empty Text that still takes its 8 dp vertical padding.
            // Longer bodies are cut to three lines with an ellipsis.
            Text(
                text = item.commentText ?: "",
                color = Color.White,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = carouselTrackerTypography.titleLarge.copy(fontSize = 14.sp)
            )
        }
    }
}
