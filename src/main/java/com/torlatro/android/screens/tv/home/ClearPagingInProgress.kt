/*
 * Resets the shared paging flag to false on every call; the index it receives is ignored.
 */
package com.torlatro.android.screens.tv.home

import androidx.compose.runtime.MutableState

internal class ClearPagingInProgress(private val isPagingInProgress: MutableState<Boolean>) :
    (Int) -> Unit {
    override fun invoke(currentIndex: Int) {
        isPagingInProgress.value = false
    }
}
