package com.torlatro.android.ext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.Flow

/**
 * Collects the flow for as long as the calling composable stays in the composition.
 */
@Composable
fun <T> Flow<T>.collectAsEffect(action: suspend (T) -> Unit) {
    LaunchedEffect(this) {
        collect(action)
    }
}
