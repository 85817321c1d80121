/*
 * Renders an artist tile for a TV screen. Focus state is kept locally and drives both the
 * background fill and the name colour. A click hands the whole ArtistCard back to the caller. The
 * caller's FocusRequester is attached so the caller can move focus onto this card, and the image
 * loads through an ImageLoader taken from Koin.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.compose.AsyncImage

import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme._00B9F2

import org.koin.compose.getKoin

// Focusable card with a rounded artist image and a centered name; highlighted while focused
@Composable
fun TorlatroArtistCardComponent(
    modifier: Modifier = Modifier,
    data: ArtistCard,
    focusRequester: FocusRequester,
    onItemClicked: (ArtistCard) -> Unit
) {
    // Kept in remember so it survives recomposition; it starts false, so the card draws
    // unhighlighted until a focus event arrives.
    var isFocused by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
    }
    // Background comes before padding in the chain, so the white highlight fills the 8dp padding
    // area as well as the content.
    Column(
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged {
                // Writing this state triggers recomposition, which switches the background to
                // white and the name to _00B9F2.
                isFocused = it.isFocused
            }
            .clickable { onItemClicked.invoke(data) }
            .background(if (isFocused) Color.White else Color.Transparent, shape = RoundedCornerShape(8.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null poster becomes an empty-string model; both the size and the corner radius are
        // given in pixels and converted with pxToDp.
        AsyncImage(
            model = data.poster ?: "",
            contentDescription = "",
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = Modifier
                .size(150.pxToDp())
                .clip(RoundedCornerShape(121.pxToDp())),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The name colour mirrors the background: white over transparent normally, _00B9F2 over
        // white while focused.
        Text(
            text = data.name,
            color = if (isFocused) _00B9F2 else Color.White,
            style = carouselTrackerTypography.titleLarge
        )
    }
}
