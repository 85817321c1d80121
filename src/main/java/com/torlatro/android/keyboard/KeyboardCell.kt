package com.torlatro.android.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.ui.theme.carouselTrackerTypography

/**
 * Composable representing a single key on the keyboard.
 * @param label Label to display on the key.
 * @param onClick Action to perform when the key is clicked.
 * @param modifier Modifier for customizing the appearance or behavior of the key.
 */
@Composable
fun KeyboardCell(
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    size: Dp = 50.dp,
    backgroundColor: Color = Color.Black,
    textColor: Color = Color.White
) {
    // The caller's modifier comes first, so its settings wrap outside this cell's size, background
    // and click handling. The background is drawn in the cell's rounded shape, and the key still
    // takes focus even with no click action.
    Box(
        modifier = modifier
            .size(size)
            .focusable()
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Only the font size of titleMedium is changed; the theme's other text styling stays.
        Text(
            text = label,
            color = textColor,
            style = carouselTrackerTypography.titleMedium.copy(fontSize = 18.sp),
        )
    }
}
