/*
 * Draws one TV category tile: a square image loaded from the card's icon URL, with the card's
 * title centered below it. A focus flag kept in local state drives the look. When focused, the
 * tile gets a white rounded background and the title turns to the accent color. Clicking hands the
 * whole card back to the caller, and a one-time effect tells the caller when the tile first enters
 * composition.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme._00B9F2
import org.koin.compose.getKoin

@Composable
fun TorlatroCategoryComponent(
    modifier: Modifier = Modifier,
    data: CategoryCard,
    focusRequester: FocusRequester,
    onItemClicked: (card: CategoryCard) -> Unit,
    onRecomposed: () -> Unit
) {
    val isFocused = remember { mutableStateOf(false) }
    // Keyed on Unit, so onRecomposed runs once when the tile enters composition, not on every
    // later recomposition.
    LaunchedEffect(key1 = Unit) {
        onRecomposed()
    }
    // The background comes before padding, so the white highlight covers the whole tile, including
    // the 4dp inset around the image and text.
    Column(
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused.value = it.isFocused }
            .clickable { onItemClicked(data) }
            .background(if (isFocused.value) Color.White else Color.Transparent, shape = RoundedCornerShape(8.dp))
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon box is square, sized from 180 through pxToDp, with its corners clipped to a
        // 10dp radius.
        val defaultModifier = Modifier
            .padding(top = 2.dp)
            .size(180.pxToDp())
            .clip(RoundedCornerShape(10.dp))
        // The ImageLoader is fetched from the Koin container each time this composes.
        AsyncImage(
            model = data.iconUrl,
            contentDescription = "",
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = defaultModifier
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The text color flips with focus, so it stays readable on the white focused background
        // and on the transparent unfocused one.
        Text(
            text = data.title,
            modifier = Modifier
                .fillMaxWidth(),
            color = if (isFocused.value) _00B9F2 else Color.White,
            textAlign = TextAlign.Center,
            style = carouselTrackerTypography.titleLarge
        )
    }
}
