/*
 * Draws a ContentCard as a tappable video tile in one of three layouts: a dispatcher picks a
 * horizontal-list or a vertical-list variant from a ListDirection, and a public simple variant is
 * used on its own. Each variant loads the poster through Coil with an ImageLoader taken from Koin,
 * cropped to 16:9 with 8dp rounded corners. Next to the poster it shows the title and director
 * name through MobileTrackComposerNameComponent, plus a formatted view count and prettyTime. A tap
 * anywhere on a tile passes that same ContentCard to onItemClicked, and none of these composables
 * keep state of their own.
 */
package com.torlatro.android.ui.mobile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torlatro.android.R
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.TrackComposerNameComponentData
import org.koin.compose.getKoin

/**
 * Entry point for list cells, so callers only pass the list's orientation and never choose a
 * layout themselves.
 */
@Composable
fun MobileTorlatroVideoItemComponent(
    modifier: Modifier = Modifier,
    data: ContentCard,
    direction: ListDirection,
    onItemClicked: (ContentCard) -> Unit
) {
    // Only HORIZONTAL gets the fixed-width card, and every other ListDirection value falls through
    // to the fixed-height row layout.
    if (direction == ListDirection.HORIZONTAL) {
        HorizontalVideoComponent(
            modifier = modifier,
            onItemClicked = onItemClicked,
            data = data
        )
    } else {
        VerticalVideoComponent(
            modifier = modifier,
            onItemClicked = onItemClicked,
            data = data
        )
    }
}

/**
 * Full-width layout with the poster on top and a two-column info row below it. Because clickable
 * comes before padding in the modifier chain, the 16dp vertical padding is part of the tappable
 * area.
 */
@Composable
fun SimpleVideoComponent(
    modifier: Modifier = Modifier,
    data: ContentCard,
    onItemClicked: (ContentCard) -> Unit
) {
    Column(
        modifier = modifier
            .clickable {
                onItemClicked(data)
            }
            .padding(vertical = 16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // getKoin().get<ImageLoader>() is resolved on every recomposition, and Koin throws if no
        // ImageLoader definition is registered. fillMaxWidth together with a 16:9 ratio makes the
        // height follow the width, so a 360dp wide tile gives a poster 202.5dp tall.
        AsyncImage(
            contentDescription = data.title,
            model = ImageRequest
                .Builder(LocalContext.current)
                .data(data.poster)
                .build(),
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape = RoundedCornerShape(8.dp))
                .aspectRatio(16f / 9f),
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {


            // The name block and the stats column each get weight 1f, so they split the row width
            // equally. A missing director shows as an empty composer name instead of failing.
            MobileTrackComposerNameComponent(
                data = TrackComposerNameComponentData(
                    trackName = data.title,
                    composerName = data.director?.name ?: ""
                ),
                modifier = Modifier.weight(1f),
                horizontal = Alignment.Start
            )

            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End,
            ) {
                // The pattern comes from the number_of_view_format resource, and a null numOfView
                // is formatted as 0. The same three lines appear in all three layouts, so a change
                // to the pattern's placeholder has to stay compatible with an Int argument.
                val viewMsg = String.format(
                    stringResource(R.string.number_of_view_format), data.numOfView ?: 0
                )
                Text(
                    text = viewMsg,
                    color = Color.White,
                    style = carouselTrackerTypography.labelSmall
                )

                // A null prettyTime gives empty text, but the Text still takes its 4dp top
                // padding, so the column height does not change.
                Text(
                    text = data.prettyTime ?: "",
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White,
                    style = carouselTrackerTypography.labelSmall
                )
            }
        }
    }
}

/**
 * Row layout with the poster on the left and text on the right. The 4dp vertical padding sits
 * outside height(200.dp), so the content is 200dp tall and the whole cell is 208dp.
 */
@Composable
private fun VerticalVideoComponent(
    modifier: Modifier,
    onItemClicked: (ContentCard) -> Unit,
    data: ContentCard
) {
    Row(
        modifier = modifier
            .clickable {
                onItemClicked(data)
            }
            .background(
                color = Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(vertical = 4.dp)
            .height(200.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Inside the 200dp-tall row the 16:9 ratio sets the width from the height when the row is
        // wide enough, for example 200 × 16 / 9 ≈ 356dp. The text column gets whatever width is
        // left.
        AsyncImage(
            contentDescription = data.title,
            model = ImageRequest
                .Builder(LocalContext.current)
                .data(data.poster)
                .build(),
            imageLoader = getKoin().get(),
            modifier = Modifier
                .padding(start = 4.dp)
                .aspectRatio(16f / 9f)
                .clip(shape = RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier
                .padding(start = 6.dp, end = 6.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            // In this Column, weight(1f) splits the available height equally between the name
            // block and the stats row, not the width.
            MobileTrackComposerNameComponent(
                data = TrackComposerNameComponentData(
                    trackName = data.title,
                    composerName = data.director?.name ?: ""
                ),
                modifier = Modifier.weight(1f),
                horizontal = Alignment.Start
            )

            // The view count and the time sit side by side here, where the other two layouts stack
            // them.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val viewMsg = String.format(
                    stringResource(R.string.number_of_view_format), data.numOfView ?: 0
                )
                Text(
                    text = viewMsg,
                    color = Color.White,
                    style = carouselTrackerTypography.labelSmall
                )

                // Fixed gap so the count and the time do not run together when both are short.
                Spacer(modifier = Modifier.width(16.dp))

                Text(
                    text = data.prettyTime ?: "",
                    color = Color.White,
                    style = carouselTrackerTypography.labelSmall
                )
            }
        }
    }
}

/**
 * Fixed-width card for horizontally scrolling lists. The 4dp horizontal padding is applied before
 * width(250.dp), so the content is 250dp wide and the card takes 258dp of the list.
 */
@Composable
private fun HorizontalVideoComponent(
    modifier: Modifier,
    onItemClicked: (ContentCard) -> Unit,
    data: ContentCard
) {
    Column(
        modifier = modifier
            .clickable {
                onItemClicked(data)
            }
            .background(
                color = Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )

            .padding(horizontal = 4.dp)
            .padding(top = 8.dp, bottom = 8.dp)
            .width(250.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With 250dp of content width and a 16:9 ratio, the poster is 250 × 9 / 16 = 140.625dp
        // tall.
        AsyncImage(
            contentDescription = data.title,
            model = ImageRequest
                .Builder(LocalContext.current)
                .data(data.poster)
                .build(),
            imageLoader = getKoin().get(),
            modifier = Modifier
                .aspectRatio(16f / 9f)
                .clip(shape = RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )


        // The 6dp start inset lines the text up slightly inside the poster edge, and the 16dp top
        // padding separates it from the image.
        Row(
            modifier = Modifier
                .padding(start = 6.dp, top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Within the 250dp card, minus the 6dp start inset, the name and the stats each get
            // half of the remaining width.
            MobileTrackComposerNameComponent(
                data = TrackComposerNameComponentData(
                    trackName = data.title,
                    composerName = data.director?.name ?: ""
                ),
                modifier = Modifier.weight(1f),
                horizontal = Alignment.Start
            )

            // The stats are right-aligned in this half so they line up with the card's right edge,
            // while the name stays on the left.
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End,
            ) {
                val viewMsg = String.format(
                    stringResource(R.string.number_of_view_format), data.numOfView ?: 0
                )
                Text(
                    text = viewMsg,
                    color = Color.White,
                    style = carouselTrackerTypography.labelSmall
                )

                Text(
                    text = data.prettyTime ?: "",
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White,
                    style = carouselTrackerTypography.labelSmall
                )
            }
        }
    }
}
