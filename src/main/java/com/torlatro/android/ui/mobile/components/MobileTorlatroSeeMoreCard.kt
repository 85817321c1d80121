/*
 * Draws a square, white-outlined, transparent tile with a centred "see more" label, and passes
 * taps on it to the caller's onShowMoreClicked callback. It keeps no state of its own.
 */
package com.torlatro.android.ui.mobile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography

@Composable
fun MobileTorlatroSeeMoreCard(
    modifier: Modifier = Modifier,
    onShowMoreClicked: () -> Unit) {
    // Modifier order matters here. Padding comes first, so the 10dp top and 64dp end gaps sit
    // outside the border. Because clickable follows size, taps register only on the bordered 150dp
    // square and not on the padding around it.
    Box(
        modifier = modifier
            .padding(
                start = 0.dp,
                top = 10.dp,
                end = 64.dp,
                bottom = 0.dp
            )
            .border(1.dp, Color.White, RoundedCornerShape(16.dp))
            .background(Color.Transparent)
            .size(150.dp)
            .clickable(onClick = onShowMoreClicked)
    ) {
        // The label keeps the theme's titleLarge style but fixes its size at 18sp, and its text
        // comes from string resources.
        Text(
            text = stringResource(id = R.string.see_more),
            modifier = Modifier
                .align(Alignment.Center),
            color = Color.White,
            style = carouselTrackerTypography.titleLarge.copy(
                fontSize = 18.sp
            )
        )
    }
}
