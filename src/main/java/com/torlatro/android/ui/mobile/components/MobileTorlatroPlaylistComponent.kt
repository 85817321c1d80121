/*
 * Draws one channel tile as a column, with a 100 dp poster above the channel name, which is
 * left-aligned at 12 sp. Tapping the tile returns the card through onItemClicked. Both the poster
 * and the name may be null, so each falls back to a default value. The Coil ImageLoader comes from
 * Koin during composition, so it must be registered there first.
 */
package com.torlatro.android.ui.mobile.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

@Composable
fun MobileTorlatroPlaylistComponent(
    modifier: Modifier = Modifier,
    data: ChannelCard,
    onItemClicked: (ChannelCard) -> Unit,
) {
    Column(
        modifier = modifier
            .clickable {
                onItemClicked(data)
            }
            .background(color = Color.Transparent, shape = RoundedCornerShape(8.dp))
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            modifier = Modifier
                .padding(top = 2.dp)
                .size(100.dp)
                .clip(
                    RoundedCornerShape(10.dp)
                ),
            model = data.poster?.ifEmpty {
                "https://cdn.example/images/playlist-default.jpeg"
            } ?: "https://cdn.example/images/playlist-default.jpeg",
            contentDescription = "",
            imageLoader = getKoin().get<ImageLoader>()
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Padding is applied after the 100 dp width, so it sits inside that width and leaves 96 dp
        // for the text, while a null name shows as empty text.
        Text(
            modifier = Modifier
                .width(100.dp)
                .padding(start = 4.dp, bottom = 4.dp),
            text = data.name ?: "",
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = carouselTrackerTypography.titleLarge.copy(fontSize = 12.sp),
            color = Color.White,
        )
    }
}
