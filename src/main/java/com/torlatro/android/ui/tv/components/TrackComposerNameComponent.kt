/*
 * Renders a track name above its composer name in a vertically centered column, with an 8 dp gap
 * between them and each name clipped to one line with an ellipsis. The caller picks the horizontal
 * alignment and, through darkMode, the track name color. The composer line always uses _00B9F2. A
 * preview shows the component with sample values.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.torlatro.android.ui.theme._00B9F2
import com.torlatro.android.ui.theme.carouselTrackerTypography

@Composable
fun TrackComposerNameComponent(
    modifier: Modifier = Modifier,
    data: TrackComposerNameComponentData,
    horizontal: Alignment.Horizontal = Alignment.CenterHorizontally,
    darkMode: Boolean = false,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = horizontal
    ) {
        // With darkMode true the track name is black, and with the default false it is white.
        Text(
            text = data.trackName,
            color = if (darkMode) Color.Black else Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = carouselTrackerTypography.titleMedium,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = data.composerName,
            color = _00B9F2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = carouselTrackerTypography.titleLarge,
        )
    }
}

/**
 * The preview keeps the default darkMode of false, so the track name renders white.
 */
@Preview
@Composable
fun TrackComposerNameComponentPreview() {
    TrackComposerNameComponent(
        data = TrackComposerNameComponentData(
            trackName = "پروانه‌وار",
            composerName = "میثم ابراهیمی"
        ),
        horizontal = Alignment.CenterHorizontally
    )

}
