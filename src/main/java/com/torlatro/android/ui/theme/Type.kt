/*
 * Builds TV Material Typography sets from two IranYekan font families loaded from app resources,
 * one bold and one medium. Each set fills only a few text slots and leaves the rest at library
 * defaults: ctaTypography fills the large and medium labels, and the carousel sets fill the large
 * and medium titles and the small label. TorlatroTheme applies none of them, so a set only takes
 * effect where it is passed in explicitly.
 */
package com.torlatro.android.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Typography

import com.torlatro.android.R

/**
 * Each family wraps one font file tagged with one weight, and the styles below request that same
 * weight.
 */
val IranYekanBold = FontFamily(Font(R.font.iran_yekan_bold, weight = FontWeight.Bold))

val IranYekanMedium = FontFamily(Font(R.font.iran_yekan_medium, weight = FontWeight.Medium))

/**
 * Both label styles share a 24sp line height even though their text sizes differ, 16sp versus
 * 14sp.
 */
val ctaTypography = Typography(
    labelLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = IranYekanBold,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp,
    ), labelMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = IranYekanMedium,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp,
    )
)
/**
 * Titles keep a 24sp line height, while labelSmall uses a tighter 16sp for its 12sp text.
 */
val carouselTypography = Typography(
    titleLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = IranYekanBold,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp,
    ), titleMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = IranYekanMedium,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp,
    ), labelSmall = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = IranYekanMedium,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp,
    )
)
/**
 * Same as carouselTypography except titleLarge, which is 14sp instead of 16sp, so both title slots
 * share one size.
 */
val carouselTrackerTypography = Typography(
    titleLarge = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = IranYekanBold,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp,
    ), titleMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = IranYekanMedium,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp,
    ), labelSmall = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = IranYekanMedium,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp,
    )
)
