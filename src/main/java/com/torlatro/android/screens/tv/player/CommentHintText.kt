/*
 * Draws a small white label for the comment field, showing the user's typed comment or a hint
 * string, and only while the field does not have focus.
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

internal class CommentHintText(
    private val playerUiState: TorlatroPlayerUiState,
    private val commentFocused: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (!commentFocused.value) {
            // An empty userComment falls back to the hint resource, while any non-empty text, even
            // whitespace, is shown unchanged.
            val commentText = playerUiState.userComment.ifEmpty {
                stringResource(id = R.string.comment_hint_label)
            }
            Text(
                text = commentText,
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
            )
        }
    }
}
