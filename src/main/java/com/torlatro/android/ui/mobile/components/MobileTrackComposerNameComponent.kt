/*
 * Stacks a track name above a composer name, both taken from the data object, in a column whose
 * horizontal alignment the caller may override. Each line is cut to a single line with an
 * ellipsis.
 */
package com.torlatro.android.ui.mobile.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.torlatro.android.ui.theme._00B9F2
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.tv.components.TrackComposerNameComponentData

@Composable
fun MobileTrackComposerNameComponent(
    modifier: Modifier = Modifier,
    data: TrackComposerNameComponentData,
    horizontal: Alignment.Horizontal = Alignment.CenterHorizontally
) {
    // Vertical centring only shows when the caller's modifier gives the column more height than
    // its two texts and the spacer need.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = horizontal
    ) {
        Text(
            text = data.trackName,
            color = Color.White,
            style = carouselTrackerTypography.titleMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A fixed 8dp gap separates the track line from the composer line.
        Spacer(modifier = Modifier.height(8.dp))
        // The composer line uses the larger titleLarge style and the _00B9F2 theme colour, so it
        // stands out from the white track name above it.
        Text(
            text = data.composerName,
            color = _00B9F2,
            style = carouselTrackerTypography.titleLarge,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

    }
}
