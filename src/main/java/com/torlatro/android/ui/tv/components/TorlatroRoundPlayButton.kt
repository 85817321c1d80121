/*
 * Draws a round, clickable play button whose fill and icon tint swap between white and the theme
 * color _00B9F2. Focus is not tracked here, so the caller must pass the focused flag and recompose
 * the button when it changes.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import com.torlatro.android.R
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.ui.theme._00B9F2

@Composable
fun TorlatroRoundPlayButton(
    modifier: Modifier = Modifier,
    focused: Boolean,
    iconRes: Int = R.drawable.ic_play,
    size: Dp = 95.pxToDp(),
    onClick: () -> Unit,
) {
    // The corner radius is fixed at 95.pxToDp(), which equals the default size, so a default
    // button is clamped to a full circle, while a button wider than 190px gets visibly flatter
    // sides.
    Box(
        modifier = modifier
            .size(size)
            .clickable { onClick.invoke() }
            .background(
                color = if (focused) Color.White else _00B9F2,
                shape = RoundedCornerShape(95.pxToDp()),
            )
    ) {
        // The icon takes half the button size and is centered, and its tint is the inverse of the
        // background so it stays visible in both states.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier
                .size(size/2)
                .align(Alignment.Center),
            colorFilter = ColorFilter.tint(if (focused) _00B9F2 else Color.White),
        )
    }
}

@Composable
fun PreviewTorlatroRoundPlayButton() {
    // Previews the unfocused state with the default icon and size and a no-op click.
    TorlatroRoundPlayButton(focused = false) {}
}
