/*
 * Draws a pill-shaped clickable box whose background and text colours each switch on selected.
 * While isLoading, a 20 dp white spinner replaces the text, and the box still keeps its click
 * handler. The caller's modifier comes before background and clickable, so any padding set there
 * lies outside the coloured shape and outside the click area.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.torlatro.android.ui.theme._00B9F2
import com.torlatro.android.ui.theme.ctaTypography

/**
 * A pill-shaped text button. Focus is tracked by the caller, which passes selected to switch to
 * the focused colours; while isLoading a spinner replaces the text.
 */
@Composable
fun TorlatroRoundButton(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean = false,
    containerColor: Color = _00B9F2,
    contentColor: Color = Color.White,
    focusedContainerColor: Color = Color.White,
    focusedContentColor: Color = Color.Black,
    fontSize: Int = 16,
    isLoading: Boolean = false,
    onClick: () -> Unit,
) {
    // RoundedCornerShape(50) rounds each corner by 50 percent of the shorter side, which gives
    // fully round ends at any height.
    Box(
        modifier = modifier
            .background(
                color = if (selected) focusedContainerColor else containerColor,
                shape = RoundedCornerShape(50),
            )
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // The spinner ignores contentColor, focusedContentColor and fontSize; only the text branch
        // uses them.
        if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
        else Text(
            text = text,
            color = if (selected) focusedContentColor else contentColor,
            style = ctaTypography.labelLarge.copy(fontSize = fontSize.sp),
        )
    }
}
