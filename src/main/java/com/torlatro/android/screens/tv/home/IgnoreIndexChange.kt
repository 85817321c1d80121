package com.torlatro.android.screens.tv.home

/**
 * A shared, stateless no-op for callbacks that need an index listener.
 */
internal object IgnoreIndexChange : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Index changes are ignored.
    }
}
