package com.torlatro.android.ui.tv.components

/**
 * Shared handler that ignores the click; one instance serves every caller.
 */
internal object NoOpClick : () -> Unit {

    override fun invoke() {
    }
}
