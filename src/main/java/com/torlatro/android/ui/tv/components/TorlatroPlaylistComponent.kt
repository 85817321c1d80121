/*
 * Draws one focusable, clickable TV playlist card from a ChannelCard, showing a rounded cover
 * image above its name. The card keeps its own focus flag in local Compose state, and that flag
 * drives both the white backdrop and the title color. The caller passes in a FocusRequester so it
 * can move focus to this card, and gets the same ChannelCard back through onItemClicked.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import coil.ImageLoader
import coil.compose.AsyncImage

import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme._00B9F2

import org.koin.compose.getKoin

@Composable
fun TorlatroPlaylistComponent(
    modifier: Modifier = Modifier,
    data: ChannelCard,
    focusRequester: FocusRequester,
    onItemClicked: (ChannelCard) -> Unit
) {
    // Focus lives in remembered state so it survives recomposition; onFocusChanged writes it, and
    // reading isFocused below recomposes the card when it flips.
    val isFocusedState = remember { mutableStateOf(false) }
    val isFocused by isFocusedState
    LaunchedEffect(Unit) {}

    // Modifier order matters here: focusRequester and onFocusChanged sit before clickable so they
    // act on the focus target clickable adds, and background precedes padding so the highlight
    // also fills the 8dp inset.
    Column(
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged { focusState ->
                isFocusedState.value = focusState.isFocused
            }
            .clickable { onItemClicked(data) }
            .background(
                color = if (isFocused) Color.White else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val imageModifier = Modifier
            .padding(top = 2.dp)
            .size(pxToDp(200))
            .clip(RoundedCornerShape(10.dp))
        // The loader comes from the Koin container, so caching and request setup follow whatever
        // ImageLoader the app registered.
        val imageLoader = getKoin().get<ImageLoader>()
        // Falls back to a default cover when the poster is missing or empty
        AsyncImage(
            model = data.poster.takeIf { it.isNullOrEmpty().not() } ?: "https://cdn.example/images/playlist-default.jpeg",
            modifier = imageModifier,
            contentDescription = "",
            imageLoader = imageLoader
        )
        Spacer(modifier = Modifier.height(8.dp))
        // A null name renders as empty text, and fillMaxWidth with TextAlign.Start left-aligns the
        // title while the column centers the image.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, bottom = 4.dp),
            text = data.name ?: "",
            color = if (isFocused){
                // On focus the title switches to _00B9F2 so it stays readable against the white
                // backdrop.
                _00B9F2
            } else {
                Color.White
            },
            textAlign = TextAlign.Start,
            style = carouselTrackerTypography.titleLarge,
        )
    }
}
