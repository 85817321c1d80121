/*
 * Draws one artist card as a tappable column: a round, cropped poster loaded through the
 * ImageLoader fetched from Koin, an 8 dp gap, then the name in white. A tap anywhere in the column
 * hands the same card back through onItemClicked.
 */
package com.torlatro.android.ui.mobile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

@Composable
fun MobileTorlatroArtistCardComponent(
    modifier: Modifier = Modifier,
    data: ArtistCard,
    onItemClicked: (ArtistCard) -> Unit
) {
    Column(
        modifier = modifier
            .clickable {
                // Passes back the card this composable was given, so the caller needs no lookup to
                // act on it.
                onItemClicked(data)
            }
            .background(
                color = Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The size is 10.dp * 10 = 100 dp, and the 100 dp corner radius is more than half the
        // side, so the shape clamps it and the clip is a circle. A null poster is passed on as an
        // empty string.
        AsyncImage(
            model = data.poster.orEmpty(),
            contentDescription = "",
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = Modifier.size(10.dp * 10).clip(RoundedCornerShape(10.dp * 10)),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = data.name,
            color = Color.White,
            style = carouselTrackerTypography.titleLarge
        )
    }
}
