/*
 * Wraps a pager focus callback so that any focus change, gained or lost, first clears the paging
 * flag and then runs the caller's callback.
 */
package com.torlatro.android.screens.tv.home

import androidx.compose.runtime.MutableState

internal class PagerFocusChanged(
    private val isPagingInProgress: MutableState<Boolean>,
    private val onPagerFocusChanged: (Boolean) -> Unit
) :
    (Boolean) -> Unit {
    override fun invoke(isFocused: Boolean) {
        isPagingInProgress.value = false
        onPagerFocusChanged(isFocused)
    }
}
