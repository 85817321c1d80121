package com.torlatro.android.ext

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torlatro.android.composeHostActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The size rule every TV component rests on, on a screen below its 213 dpi reference. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "mdpi")
class PxToDpTest {

    @get:Rule(order = 0)
    val hostActivity = composeHostActivity()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun sizesScaleByTheDensityRatioOnALowDensityScreen() {
        var size: Dp = 0.dp
        rule.setContent { size = 100.pxToDp() }
        // 100 * 160 / 213 * 1.4 = 105.2 px, which is 105 dp at 160 dpi.
        assertEquals(105f, size.value, 0.01f)
    }
}
