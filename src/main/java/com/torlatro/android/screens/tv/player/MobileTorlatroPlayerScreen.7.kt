package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.network.models.CommentItemResponse
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

// Player screen: a comment row with its avatar, name and text, plus small state helpers
// used by the screen.

@Composable
private fun CommentItemResponse.ShowComment(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null avatar is passed on as an empty string, never as null. The ImageLoader is fetched
        // from Koin on each composition, so it must be registered there or this call throws.
        AsyncImage(
            model = userAvatar ?: "",
            contentDescription = null,
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = Modifier
                .padding(start = 16.dp)
                .size(32.dp)
                .clip(RoundedCornerShape(24.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // A null name or comment text shows as an empty line, so the row keeps its two-line
            // layout.
            Text(
                text = userName ?: "",
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = commentText ?: "",
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
            )
        }
    }
}

// Accessors for the screen's remembered states.

private fun setLongStateValue(state: MutableLongState, value: Long) {
    // Writing to a snapshot state makes the composables that read it recompose.
    state.longValue = value
}

private fun setPlayerUiStateValue(
    state: MutableState<TorlatroPlayerUiState>,
    value: TorlatroPlayerUiState
) {
    state.value = value
}

private fun setStringStateValue(state: MutableState<String>, value: String) {
    state.value = value
}

private fun firstFloatStateValue(state: State<Float>): Float {
    return state.value
}

private fun secondFloatStateValue(animateAsState: State<Float>): Float {
    return animateAsState.value
}

/**
 * Unwraps the Dp to its raw number, so the result is in dp units, not pixels; for example, 24.dp
 * gives 24f.
 */
private fun firstDpStateValue(animateAsState: State<Dp>): Float {
    return animateAsState.value.value
}

/**
 * Unwraps the Dp the same way as the first Dp reader, so the caller must also treat this Float as
 * dp, not pixels.
 */
private fun secondDpStateValue(animateAsState: State<Dp>): Float {
    return animateAsState.value.value
}

private fun setIntStateValue(state: MutableIntState, value: Int) {
    state.intValue = value
}
