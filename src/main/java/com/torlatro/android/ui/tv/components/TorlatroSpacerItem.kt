/*
 * Draws an empty Spacer sized only by the given modifier, so the default Modifier takes no space.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun TorlatroSpacerItem(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier)
}
