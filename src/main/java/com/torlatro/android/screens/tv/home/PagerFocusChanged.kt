package com.torlatro.android.screens.tv.home

import androidx.compose.runtime.MutableState

private class PagerFocusChanged(
    private val isPagingInProgress: MutableState<Boolean>,
    private val isPagerFocused: MutableState<Boolean>
) :
    (Boolean) -> Unit {
    override fun invoke(isFocused: Boolean) {
        // Gaining or losing focus both clear the paging flag.
        isPagingInProgress.value = false
        isPagerFocused.value = isFocused
    }
}
