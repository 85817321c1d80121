/*
 * Adds bottom padding equal to the current keyboard inset, converting its pixel height to Dp with
 * the composition's density.
 */
package com.torlatro.android.ext

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity

@Composable
fun Modifier.keyboardPadding(): Modifier {
    val ime = WindowInsets.ime
    val density = LocalDensity.current
    return padding(
        bottom = with(density) { ime.getBottom(density).toDp() }
    )
}
