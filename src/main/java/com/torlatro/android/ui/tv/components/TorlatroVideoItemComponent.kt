/*
 * Draws one clickable video card for a TV list, laid out as a wide row or a narrow column
 * depending on the list direction. The public entry keeps a focus flag in remembered state and
 * passes it down as the selection flag. That flag is updated by an onFocusChanged listener
 * attached after the caller's FocusRequester. Both private layouts use the flag to paint a white
 * rounded background and switch their text from white to black. Clicks hand the card back through
 * onItemClicked, and posters load through Coil with an ImageLoader resolved from Koin.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torlatro.android.R
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

@Composable
fun TorlatroVideoItemComponent(
    modifier: Modifier = Modifier,
    data: ContentCard,
    focusRequester: FocusRequester,
    direction: ListDirection,
    isSelected: Boolean = false,
    onItemClicked: (ContentCard) -> Unit
) {
    // Starts false and stays false until the item first receives focus; remember keeps the value
    // across recompositions of this item.
    var isFocused by remember {
        mutableStateOf(false)
    }
    // HORIZONTAL selects the card that stacks the poster above the text; every other direction
    // selects the card that puts the poster beside the text.
    if (direction == ListDirection.HORIZONTAL) {
        // The requester and focus listener sit on the same modifier chain, so focus moved here
        // from outside through focusRequester also flips the highlight.
        HorizontalVideoComponent(
            modifier = modifier
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.isFocused },
            isSelected = isFocused,
            onItemClicked = onItemClicked,
            data = data
        )
    } else {
        VerticalVideoComponent(
            modifier = modifier
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.isFocused },
            isSelected = isFocused,
            onItemClicked = onItemClicked,
            data = data
        )
    }
}

@Composable
private fun VerticalVideoComponent(
    modifier: Modifier,
    isSelected: Boolean,
    onItemClicked: (ContentCard) -> Unit,
    data: ContentCard
) {
    // The background comes before padding, so the 4dp vertical padding stays inside the coloured
    // area; the row height is fixed by 155.pxToDp(), and the poster width follows from that
    // height.
    Row(
        modifier = modifier
            .clickable {
                onItemClicked(data)
            }
            .background(
                if (isSelected) {
                    Color.White
                } else {
                    Color.Transparent
                },
                RoundedCornerShape(8.dp),
            )
            .padding(vertical = 4.dp)
            .height(155.pxToDp()),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With the height bounded by the row, aspectRatio derives the width from it, so a 90dp
        // tall poster is 160dp wide; Crop fills that box, and clip rounds its corners.
        AsyncImage(
            modifier = Modifier
                .padding(start = 4.dp)
                .aspectRatio(16 / 9f)
                .clip(RoundedCornerShape(8.dp)),
            model = ImageRequest
                .Builder(LocalContext.current)
                .data(data.poster)
                .build(),
            contentDescription = data.title,
            imageLoader = getKoin().get(),
            contentScale = ContentScale.Crop
        )
        // The title block and the stats row each carry weight 1f, so they split the column height
        // equally.
        Column(
            modifier = Modifier.padding(start = 6.dp, end = 6.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TrackComposerNameComponent(
                modifier = Modifier.weight(1f),
                data = TrackComposerNameComponentData(
                    data.title,
                    data.director?.name ?: "",
                ),
                horizontal = Alignment.Start,
                darkMode = isSelected
            )
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null numOfView is formatted as 0L, so the label always shows a number.
                Text(
                    text = stringResource(R.string.number_of_view_format)
                        .format(data.numOfView ?: 0L),
                    style = carouselTrackerTypography.labelSmall,
                    color = if (isSelected) Color.Black else Color.White,
                )
                Spacer(modifier = Modifier.width(16.dp))
                // A null prettyTime renders as an empty text instead of failing.
                Text(
                    text = data.prettyTime ?: "",
                    style = carouselTrackerTypography.labelSmall,
                    color = if (isSelected) Color.Black else Color.White,
                )
            }
        }
    }
}

/**
 * The two padding calls add 4dp on the left and right and 8dp on the top and bottom inside the
 * highlight; the overall width is fixed by 400.pxToDp().
 */
@Composable
private fun HorizontalVideoComponent(
    modifier: Modifier,
    isSelected: Boolean,
    onItemClicked: (ContentCard) -> Unit,
    data: ContentCard
) {
    Column(
        modifier = modifier
            .clickable {
                onItemClicked(data)
            }
            .background(
                if (isSelected) {
                    Color.White
                } else {
                    Color.Transparent
                },
                RoundedCornerShape(8.dp),
            )
            .padding(horizontal = 4.dp)
            .padding(top = 8.dp, bottom = 8.dp)
            .width(400.pxToDp()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Here the width is the column's content width and the height is derived from it, so 160dp
        // of width gives a 90dp tall poster.
        AsyncImage(
            modifier = Modifier
                .aspectRatio(16 / 9f)
                .clip(RoundedCornerShape(8.dp)),
            model = ImageRequest
                .Builder(LocalContext.current)
                .data(data.poster)
                .build(),
            contentDescription = data.title,
            imageLoader = getKoin().get(),
            contentScale = ContentScale.Crop
        )
        // Padding of 16dp on top separates the text from the poster; the row's children share its
        // width by weight.
        Row(
            modifier = Modifier.padding(start = 6.dp, top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            TrackComposerNameComponent(
                modifier = Modifier.weight(1f),
                data = TrackComposerNameComponentData(
                    data.title,
                    data.director?.name ?: "",
                ),
                horizontal = Alignment.Start,
                darkMode = isSelected
            )
            // Weight 1f on this column and on the title gives each half of the row, and End
            // alignment pushes the view count and time to the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = stringResource(R.string.number_of_view_format)
                        .format(data.numOfView ?: 0L),
                    style = carouselTrackerTypography.labelSmall,
                    color = if (isSelected) Color.Black else Color.White,
                )
                // The 4dp top padding separates the time from the view count stacked above it.
                Text(
                    modifier = Modifier.padding(top = 4.dp),
                    text = data.prettyTime ?: "",
                    style = carouselTrackerTypography.labelSmall,
                    color = if (isSelected) Color.Black else Color.White,
                )
            }
        }
    }
}
