// Stand-in for androidx.tv:tv-material3, which the package registry does not serve: only the
// members this app calls, each handing on to compose material3.
package androidx.tv.material3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

typealias Typography = androidx.compose.material3.Typography

typealias ColorScheme = androidx.compose.material3.ColorScheme

fun darkColorScheme(primary: Color, secondary: Color, tertiary: Color): ColorScheme =
    androidx.compose.material3.darkColorScheme(primary = primary, secondary = secondary, tertiary = tertiary)

fun lightColorScheme(primary: Color, secondary: Color, tertiary: Color): ColorScheme =
    androidx.compose.material3.lightColorScheme(primary = primary, secondary = secondary, tertiary = tertiary)

@Composable
fun MaterialTheme(colorScheme: ColorScheme, typography: Typography, content: @Composable () -> Unit) =
    androidx.compose.material3.MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)

/**
 * This stub paints a transparent background, unlike the tv-material3 Surface, which by default
 * fills with the theme's surface color.
 */
@Composable
fun Surface(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) =
    androidx.compose.material3.Surface(modifier = modifier, color = Color.Transparent) {
        Box(content = content)
    }

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = TextStyle.Default,
) = androidx.compose.material3.Text(
    text = text, modifier = modifier, color = color, textAlign = textAlign,
    overflow = overflow, maxLines = maxLines, style = style,
)
