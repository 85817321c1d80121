/*
 * Converts integer pixels to Dp and sp using the current density and configuration; the plain
 * functions forward to the extensions.
 */
package com.torlatro.android.ext

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Scales a pixel value relative to a 213 dpi reference screen.
@Composable
fun Int.pxToDp(): Dp {
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    val screenHeightDp = configuration.screenHeightDp
    val dpi = configuration.densityDpi

    val baseDensity = 213
    // Any dpi but 213 adds a 1.4 factor: 100 px at 320 dpi gives 100 × 320/213 × 1.4 ≈ 210.3,
    // truncated to 210 before toDp.
    val scaleFactor = if (baseDensity == dpi) {
        1.0
    } else {
        1.4
    }

    return with(density) {
        val scaledValue = this@pxToDp * (dpi.toDouble() / baseDensity) * scaleFactor
        scaledValue.toInt().toDp()
    }
}

// Text is shrunk on 1280x720 screens.
@Composable
fun Int.pxToSp(): TextUnit {
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    val screenHeightDp = configuration.screenHeightDp
    // Only an exact 1280×720 dp configuration scales by 0.7, e.g. 20 becomes 14f.
    val adjustedValue = if (screenWidthDp == 1280 && screenHeightDp == 720) {
        0.7f * this
    } else {
        this.toFloat()
    }
    return with(density) {
        adjustedValue.toSp()
    }
}

/**
 * Renamed for the JVM, where it would clash with the extension's identical static signature.
 */
@JvmName("plainPxToDp")
@Composable
fun pxToDp(px: Int): Dp = px.pxToDp()

@JvmName("plainPxToSp")
@Composable
fun pxToSp(px: Int): TextUnit = px.pxToSp()
