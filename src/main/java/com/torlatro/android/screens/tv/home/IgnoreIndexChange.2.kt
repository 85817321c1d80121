package com.torlatro.android.screens.tv.home

/**
 * A shared no-op for rows that don't need the focused index.
 */
internal object IgnoreIndexChange : (Int) -> Unit {
    override fun invoke(index: Int) = Unit
}
