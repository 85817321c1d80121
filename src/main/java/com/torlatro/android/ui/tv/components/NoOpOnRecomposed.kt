package com.torlatro.android.ui.tv.components

/**
 * Shared onRecomposed handler that does nothing; one instance serves every caller.
 */
internal object NoOpOnRecomposed : () -> Unit {

    override fun invoke() {
    }
}
