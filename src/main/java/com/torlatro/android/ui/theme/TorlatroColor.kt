/*
 * Fixed opaque ARGB colors: the 80 variants feed TorlatroTheme's dark scheme and the 40 variants
 * its light scheme.
 */
package com.torlatro.android.ui.theme

import androidx.compose.ui.graphics.Color

// Material 3 Brand Colors
val Purple80 = Color(0xFFD0BCFF)

val PurpleGrey80 = Color(0xFFCCC2DC)

val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)

val PurpleGrey40 = Color(0xFF625b71)

val Pink40 = Color(0xFF7D5260)

// Torlatro-specific Colors
val White = Color(0xFFFFFFFF)

val greyC5 = Color(0xFFC5C5C5)

val grey91 = Color(0xFF919191)

val grey41 = Color(0xFF414141)

/**
 * Underscore names repeat the RGB hex of their value.
 */
val _00B9F2 = Color(0xFF00B9F2)

val _f81616 = Color(0xFFF81616)

val _36343b = Color(0xFF36343B)

val _9a999d = Color(0xFF9A999D)

val _808080 = Color(0xFF808080)
