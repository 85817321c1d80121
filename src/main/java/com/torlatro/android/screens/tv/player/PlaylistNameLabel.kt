/*
 * Shows the entered playlist name, or a default label when it is empty, as small white text,
 * hidden while the name field has focus.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography

@Composable
fun PlaylistNameLabel(
        isPlaylistNameFocused: MutableState<Boolean>,
        playerUiState: MutableState<TorlatroPlayerUiState>
) {
    // Reading both state values here makes the label recompose when focus or the entered name
    // changes.
    if (!isPlaylistNameFocused.value) {
        val name = playerUiState.value.newPlaylistName
        // Falls back to the default label while no name has been entered
        val displayName = if (name.isEmpty()) stringResource(R.string.new_playlist_label) else name
        // Copy keeps the theme's titleMedium style and overrides only the font size.
        Text(
                text = displayName,
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
        )
    }
}
