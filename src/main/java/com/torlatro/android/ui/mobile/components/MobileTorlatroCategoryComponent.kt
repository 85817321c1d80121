/*
 * Draws one category tile as a column, with a 100 dp image from the card's icon URL above its
 * centred white title. Tapping anywhere on the tile hands the same card back through
 * onItemClicked. The Coil ImageLoader is taken from the Koin container during composition, so one
 * must be registered there before the tile is shown.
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
import androidx.tv.material3.Text
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

@Composable
fun MobileTorlatroCategoryComponent(
    modifier: Modifier = Modifier,
    data: CategoryCard,
    onItemClicked: (CategoryCard) -> Unit,
) {
    Column(
        modifier = modifier
            .clickable {
                onItemClicked(data)
            }
            .background(color = Color.Transparent, shape = RoundedCornerShape(8.dp))
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Padding comes before size, so the picture stays 100 dp square and the slot is 102 dp
        // tall; clip follows size, so the rounded corners apply to the 100 dp picture.
        AsyncImage(
            modifier = Modifier
                .padding(top = 2.dp)
                .size(100.dp)
                .clip(
                    RoundedCornerShape(10.dp)
                ),
            model = data.iconUrl,
            contentDescription = "",
            imageLoader = getKoin().get<ImageLoader>()
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The width matches the image, so long titles wrap under it and cut off with an ellipsis
        // after the second line.
        Text(
            modifier = Modifier
                .width(100.dp),
            text = data.title,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = carouselTrackerTypography.titleLarge,
            color = Color.White,
        )
    }
}
