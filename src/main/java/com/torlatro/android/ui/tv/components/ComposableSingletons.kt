/*
 * Holds composable lambdas in objects, so each lambda is one shared instance that every use reads.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlatro.android.network.models.HomeBanner

internal object `ComposableSingletons$TorlatroBannerImagePagerComponentKt` {
    // Empty banner content placeholders
    internal val `lambda-1`: @Composable (Modifier, HomeBanner) -> Unit = { _, _ -> }

    /**
     * Like lambda-1, ignores its Modifier and HomeBanner arguments and emits nothing.
     */
    internal val `lambda-2`: @Composable (Modifier, HomeBanner) -> Unit = { _, _ -> }
}

/**
 * A single lambda here that adds a fixed gap.
 */
internal object `ComposableSingletons$TorlatroCarouselComponentKt` {
    /**
     * Emits a 16dp-wide Spacer when invoked inside a lazy list item scope.
     */
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.width(16.dp),
        )
    }
}
