/*
 * Wraps Compose content in the TV Material theme, choosing a dark or light color scheme from
 * darkTheme, which defaults to the system setting.
 */
package com.torlatro.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Typography
import androidx.tv.material3.darkColorScheme
import androidx.tv.material3.lightColorScheme

@Composable
fun TorlatroTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only primary, secondary and tertiary are set; every other color role keeps the chosen
    // scheme's library default.
    val colorScheme =
        if (darkTheme) {
            darkColorScheme(
                primary = Purple80,
                secondary = PurpleGrey80,
                tertiary = Pink80,
            )
        } else {
            lightColorScheme(
                primary = Purple40,
                secondary = PurpleGrey40,
                tertiary = Pink40,
            )
        }

    // Typography() supplies the library's default text styles, not the IranYekan sets.
    MaterialTheme(
        colorScheme = colorScheme, typography = Typography(), content = content
    )
}
