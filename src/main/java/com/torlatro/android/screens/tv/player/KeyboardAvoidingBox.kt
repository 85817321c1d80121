/*
 * Pads its content from the bottom by the on-screen keyboard's height plus a fixed extra, which
 * keeps the content above the keyboard.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun KeyboardAvoidingBox(
    modifier: Modifier = Modifier,
    padding: Dp = 0.dp,
    content: @Composable () -> Unit
) {
    val insetsPadding = WindowInsets.ime
    val density = LocalDensity.current

    // The IME bottom inset comes in pixels and is converted to dp with the current density; for
    // example, 600 px at density 2.0 gives 300 dp, and a hidden keyboard gives 0.
    val imeBottom by rememberUpdatedState(with(density) { insetsPadding.getBottom(density).toDp() })

    Box(
        modifier = modifier
            .padding(bottom = imeBottom + padding)
    ) {
        content()
    }
}
