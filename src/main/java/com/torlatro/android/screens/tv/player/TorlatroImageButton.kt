/*
 * Draws a painter centered in a square box, so the box (size, default 32dp) can be larger than the
 * drawn icon (iconSize, default 24dp).
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun TorlatroImageButton(
    modifier: Modifier = Modifier,
    painter: Painter,
    contentDescription: String?,
    size: Dp = 32.dp,
    iconSize: Dp = 24.dp
) {
    // The caller's modifier is applied before the box size; with the defaults, a 32dp box around a
    // 24dp icon leaves 4dp on each side.
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.TopStart
    ) {
        // align(Center) overrides the box's TopStart alignment for this child.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier
                .align(Alignment.Center)
                .size(iconSize)
        )
    }
}
