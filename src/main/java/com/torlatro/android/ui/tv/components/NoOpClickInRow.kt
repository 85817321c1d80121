package com.torlatro.android.ui.tv.components

/**
 * Shared handler that ignores the click; one instance serves every caller.
 */
internal object NoOpClickInRow : () -> Unit {

    override fun invoke() {
    }
}
